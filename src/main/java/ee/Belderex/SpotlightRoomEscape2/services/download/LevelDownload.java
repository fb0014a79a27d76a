/*
 * Downloads level bundles as zip files and unpacks them into app-internal storage under
 * resources/levels/<levelId>. A loadLevelBundle message supplies an id and a base URL. After the
 * id is validated, the WebView loads base+id.zip. Its download listener hands the URL to
 * DownloadManager when write permission is held, and otherwise asks for it. A broadcast receiver
 * registered for each load waits for the tracked download to finish, then unzips it, deletes the
 * zip, and reports the result to JavaScript. levelId, fileName, url and downloadID are shared
 * across these steps, so only one download is tracked at a time.
 */
package ee.Belderex.SpotlightRoomEscape2.services.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.R;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;
import ee.Belderex.SpotlightRoomEscape2.utils.ZipManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelDownload extends AbstractService {
    private DownloadManager downloadManager;
    /**
     * Set together by loadLevelBundle and reused by the write_granted retry, the download listener
     * and the receiver.
     */
    private String levelId, fileName, url;
    /**
     * -1 means no download in progress; getProgress then reports 0.
     */
    private long downloadID = -1;
    private WebView webView;
    /**
     * At most one receiver is registered; destroyReceiver unregisters it and clears the field.
     */
    private BroadcastReceiver downloadReceiver;
    public LevelDownload(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();

        webView = activity.findViewById(R.id.webView);
        downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Download requests from any page loaded in this WebView arrive here, including the one
        // load() starts.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Permission is granted");
                    downloadLevel(url, userAgent, contentDisposition, mimetype);
                } else {
                    System.out.println("Permission is revoked");
                    // Nothing is enqueued without the permission. The download only happens when
                    // load runs again, for example through write_granted.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });
    }

    private void unzipLevel() {
        // Resolves Downloads/<fileName> under the app's external files directory, where
        // downloadLevel stores the file. A null result makes getAbsolutePath throw inside the try,
        // which is reported as an error.
        final File levelBundle = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + fileName);

        try {
            ZipManager.unzip(levelBundle.getAbsolutePath(),
                    activity.getFilesDir().getCanonicalPath() + "/resources/levels/" + levelId);
        } catch (Exception e) {
            // On failure the zip is left in place and the receiver is dropped.
            e.printStackTrace();
            toJS("levelBundleError");
            destroyReceiver();
            return;
        }

        // The zip is removed only after extraction succeeded.
        deleteFile(fileName);

        toJS("levelBundleLoaded");
    }

    @Override
    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);
        if (action.equals("levelBundleHasPermissions")) {
            Boolean hasPermissions = true;
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = true;
            } else {
                hasPermissions = false;
            }
            try {
                JSONObject args = new JSONObject();
                args.put("action", "levelBundlePermissions");
                args.put("hasPermissions", hasPermissions);
                jsBridge.toJS(args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("getLevelBundleProgress")) {
            getProgress();
        } else if (action.equals("loadLevelBundle")) {
            try {
                // A missing levelId or url is printed and nothing is sent to JavaScript.
                String requestedId = data.getString("levelId");
                // Rejects ids whose extraction folder or zip path would resolve outside their base
                // directories, such as "../x". Stored state is left unchanged.
                if (!isLevelPath(requestedId)) {
                    toJS("levelBundleError");
                    return;
                }
                this.levelId = requestedId;
                this.fileName = this.levelId + ".zip";
                // Nothing is inserted between the base and the file name, so the base must end
                // with a separator. For example, base "levels/" with id "7" gives "levels/7.zip".
                this.url = data.getString("url") + this.fileName;
                load();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("write_granted")) {
            // Retries with the levelId, fileName and url stored by the last accepted
            // loadLevelBundle.
            load();
        } else if (action.equals("write_revoked")) {
            toJS("levelBundleErrorPermissions");
            destroyReceiver();
        }
    }

    private void load() {
        // The old receiver is removed before a new one is registered, so at most one listens. A
        // leftover zip with the same name is deleted before the page load triggers the download.
        destroyReceiver();
        createReceiver();
        deleteFile(this.fileName);

        webView.loadUrl(this.url);
    }

    private void destroyReceiver() {
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private void createReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("onReceive");
                // Defaults to 0 when the extra is absent. Broadcasts for downloads other than the
                // tracked one are ignored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadId == downloadID) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        // Pending, running or paused statuses leave the receiver registered and
                        // the id tracked.
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);

                            if (c.getCount() > 0) {
                                int status = c.getInt(columnIndex);
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    System.out.println("STATUS_SUCCESSFUL");
                                    // Reset before unzipping so that progress requests afterwards
                                    // report 0.
                                    downloadID = -1;
                                    unzipLevel();
                                    destroyReceiver();
                                } else if (status == DownloadManager.STATUS_FAILED) {
                                    System.out.println("STATUS_FAILED");
                                    downloadID = -1;
                                    toJS("levelBundleError");
                                    destroyReceiver();
                                }
                            }
                        }
                        c.close();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Sends a whole-number percentage; for example, 512 of 2048 bytes gives 25.0, which rounds to
     * 25. While the total size is still -1 (unknown), the value stays 0.
     */
    private void getProgress() {
        double progress = 0;
        if (downloadID != -1) {
            Cursor cursor = null;
            try {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadID);
                cursor = downloadManager.query(q);
                // If the id is unknown, moveToFirst fails and getLong throws; the empty catch
                // leaves progress at 0.
                cursor.moveToFirst();
                long bytes_downloaded = cursor.getLong(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                if (bytes_total != -1) {
                    progress = bytes_downloaded * 100.0 / bytes_total;
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) cursor.close();
            }
        }
        try {
            JSONObject data = new JSONObject();
            data.put("action", "levelBundleProgress");
            data.put("value", Math.round(progress));
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toJS(String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

   /**
    * userAgent, contentDisposition and mimetype are not used. The stored fileName, not the URL,
    * decides the destination name, and the returned id becomes the one the receiver and
    * getProgress follow.
    */
   public void downloadLevel(String url, String userAgent,
                                String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, this.fileName);

        downloadID = downloadManager.enqueue(request);
    }

    /**
     * Both the extraction folder levels/<id> and Downloads/<id>.zip must resolve inside their
     * bases. When external storage is unavailable, only the first check applies. Any IOException
     * rejects the id.
     */
    private boolean isLevelPath(String id) {
        try {
            File levels = new File(activity.getFilesDir().getCanonicalFile(), "resources/levels");
            if (!isWithin(levels, id)) {
                return false;
            }
            File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            return downloads == null || isWithin(downloads, id + ".zip");
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isWithin(File base, String name) throws IOException {
        // The trailing separator stops a sibling like "levels2" from passing as inside "levels".
        // It also rejects names such as "." that resolve to the base itself.
        String basePath = base.getCanonicalPath() + File.separator;
        return new File(base, name).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns false when external storage is unavailable or when File.delete fails, for example
     * because the file does not exist.
     */
    private boolean deleteFile(String fileName) {
        final File zipfile = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
        if (zipfile != null) {
            return zipfile.delete();
        } else {
            return false;
        }
    }
}
