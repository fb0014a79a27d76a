/*
 * Drives a level download through AppHost. The page's loadLevelBundle makes the WebView load the
 * bundle url, and the test hands that url to the WebView's download listener, which enqueues a
 * DownloadManager request. complete then sets the request's status and broadcasts its completion.
 * The tests check the page's answers, the unzipped files, the permission flow and the progress
 * figure.
 */
package ee.Belderex.SpotlightRoomEscape2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** The host's part of a level download: the WebView's download listener, the DownloadManager and its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LevelDownloadTest {
    private static final String URL = "https://example.com/levels/";

    private final AppHost host = new AppHost();
    /**
     * Robolectric's view of the activity's DownloadManager, used to count, read and change the
     * enqueued requests.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE));

    /**
     * Grants the storage permission the download needs; without it no request is enqueued, as the
     * permission test shows.
     */
    private void grant() {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The page asks for the level, and the WebView hands the url it loads to its download listener. */
    private long startDownload(String levelId) {
        host.send("{action:'loadLevelBundle', levelId:'" + levelId + "', url:'" + URL + "'}");
        // The WebView loads this url even without the permission; only the listener step depends
        // on it.
        String url = shadowOf(host.webView).getLastLoadedUrl();
        assertEquals(URL + levelId + ".zip", url);
        // The arguments are url, user agent, content disposition, mime type and length. When the
        // listener enqueues nothing, as it does without the permission, the value returned below
        // is -1.
        shadowOf(host.webView).getDownloadListener().onDownloadStart(url, "test", "", "application/zip", 0);
        // Robolectric numbers the enqueued downloads from 0.
        return downloads.getRequestCount() - 1;
    }

    private void complete(long id, int status) {
        // The status is set before the broadcast so that it is in place when the broadcast is
        // handled.
        shadowOf(downloads.getRequest(id)).setStatus(status);
        host.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aDownloadedLevelIsUnzippedIntoTheLevelsFolder() throws Exception {
        grant();
        long id = startDownload("cellar");
        // The test itself writes the zip that the activity will unpack, into the external
        // Downloads folder under the level's name.
        File zip = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cellar.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("level.json"));
            out.write("{\"rooms\":2}".getBytes(StandardCharsets.UTF_8));
        }

        // On success the zip's entries land under resources/levels/cellar in the files folder, and
        // the zip is deleted.
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        host.answer("levelBundleLoaded");
        File level = new File(host.activity.getFilesDir(), "resources/levels/cellar/level.json");
        assertArrayEquals("{\"rooms\":2}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(level.toPath()));
        assertFalse(zip.exists());
    }

    @Test
    public void aFailedDownloadOrAnIdOutsideTheLevelsIsAnError() throws Exception {
        grant();
        complete(startDownload("attic"), DownloadManager.STATUS_FAILED);
        host.answer("levelBundleError");

        // A level id that climbs out of the levels folder is refused before any download, so the
        // request count stays at the one from attic.
        host.send("{action:'loadLevelBundle', levelId:'../x', url:'" + URL + "'}");
        host.answer("levelBundleError");
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void thePageLearnsOfThePermissionAndOfARefusal() throws Exception {
        host.send("{action:'levelBundleHasPermissions'}");
        // Nothing has been granted yet, so the answer is false.
        assertFalse(host.answer("levelBundlePermissions").getBoolean("hasPermissions"));

        startDownload("cellar");
        // Without the permission the listener enqueues nothing and asks for the permission
        // instead.
        assertEquals(0, downloads.getRequestCount());
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Reports the refusal back to the activity with request code 1.
        host.activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        host.answer("levelBundleErrorPermissions");

        grant();
        host.send("{action:'levelBundleHasPermissions'}");
        assertTrue(host.answer("levelBundlePermissions").getBoolean("hasPermissions"));
    }

    @Test
    public void progressIsThePercentageOfTheRunningDownload() throws Exception {
        host.send("{action:'getLevelBundleProgress'}");
        // With no download running, the progress is 0.
        assertEquals(0, host.answer("levelBundleProgress").getInt("value"));

        grant();
        long id = startDownload("cellar");
        shadowOf(downloads.getRequest(id)).setBytesSoFar(512);
        shadowOf(downloads.getRequest(id)).setTotalSize(2048);
        host.send("{action:'getLevelBundleProgress'}");
        // 512 of 2048 bytes is 25 percent.
        assertEquals(25, host.answer("levelBundleProgress").getInt("value"));
    }
}
