/*
 * Connects JS actions to Google Play Games sign-in and saved games. handleAction() dispatches
 * "signIn", "load" and "save". Sign-in starts an activity whose result comes back through
 * handleActivityResult(), then fetches the current player and sends signInSuccess with id and
 * nickname, or signInError. Load and save open a named snapshot slot for the last signed-in
 * account. Load always answers with loadSuccess, carrying an empty string on failure, while save
 * sends nothing back to JS.
 */
package ee.Belderex.SpotlightRoomEscape2.services;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaySave extends AbstractService {
    /**
     * Request code matched in handleActivityResult() to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Set only by a successful sign-in result and used for the player lookup; load and save ask
     * GoogleSignIn for the last signed-in account instead.
     */
    private GoogleSignInAccount account;

    public GooglePlaySave(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);
        // action must be non-null; any action other than the three below is ignored.
        if (action.equals("signIn")) {
            signInManual();
        } else if (action.equals("load")) {
            try {
                // A missing key throws JSONException, which is printed, and then no loadSuccess
                // reply is sent at all.
                String slotName = (String) data.get("slotName");
                load(slotName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("save")) {
            try {
                // Both keys are required; if either is missing, nothing is saved and nothing is
                // reported.
                String slotName = (String) data.get("slotName");
                String snapshot = (String) data.get("snapshot");
                save(slotName, snapshot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void save(String slotName, String snapshotString) {
        try {
            // Any exception while getting the client or opening the slot is printed, and the save
            // is silently dropped.
            SnapshotsClient snapshotsClient =
                    Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            // Passing true creates the slot if it does not exist; on a conflict the most recently
            // modified version wins.
            snapshotsClient.open(slotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(
                    new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            try {
                                Snapshot snapshot = task.getResult().getData();
                                // getBytes() here and new String() in load() both use the platform
                                // default charset, so the text round-trips on the same device.
                                snapshot.getSnapshotContents().writeBytes(snapshotString.getBytes());
                                // An empty change: only the contents are written, with no
                                // description or other metadata.
                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
                                // The commit result is not observed, so JS gets no confirmation
                                // that the save happened.
                                snapshotsClient.commitAndClose(snapshot, metadataChange);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load(String slotName) {
        // Assigned once inside the try block so the callback below can capture it as effectively
        // final.
        SnapshotsClient snapshotsClient;
        try {
            snapshotsClient = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        } catch (Exception e) {
            // No signed-in account, so there is nothing to load.
            e.printStackTrace();
            loadSuccess("");
            return;
        }
        snapshotsClient.open(slotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(
                new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        try {
                            Snapshot snapshot = task.getResult().getData();
                            String snapshotStr = new String(snapshot.getSnapshotContents().readFully());
                            // Only read, so the slot is closed again unchanged.
                            snapshotsClient.discardAndClose(snapshot);
                            // Prints the full save contents to standard output.
                            System.out.println("Snapshot loaded: " + snapshotStr);
                            loadSuccess(snapshotStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failure gives the same reply as an empty save, so JS cannot tell the
                            // two apart.
                            loadSuccess("");
                        }
                    }
                });
    }

    /**
     * Sends {"action":"loadSuccess","snapshot":...} to JS; this is the only reply for load,
     * whether it worked or not.
     */
    private void loadSuccess(String snapshotString) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "loadSuccess");
            data.put("snapshot", snapshotString);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void signInManual() {
        // Games sign-in with the Drive appdata scope, which saved-games snapshots need.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(
                new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        GoogleSignInClient gsc = GoogleSignIn.getClient(activity, gso);
        Intent intent = gsc.getSignInIntent();
        // The flow only finishes if the host activity forwards its activity result to
        // handleActivityResult().
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // A failed or cancelled sign-in throws ApiException here and is reported as
                // signInError.
                account = task.getResult(ApiException.class);
                signInSuccess();
            } catch (ApiException apiException) {
                signInError();
            }
        }
    }

    private void signInSuccess() {
        Games.getPlayersClient(activity, account).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        String displayName;
                        String playerId;
                        // If fetching the player fails, JS gets signInError even though Google
                        // sign-in itself succeeded.
                        if (task.isSuccessful()) {
                            displayName = task.getResult().getDisplayName();
                            playerId = task.getResult().getPlayerId();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("action", "signInSuccess");
                                data.put("userId", playerId);
                                data.put("nickname", displayName);
                                jsBridge.toJS(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            signInError();
                        }
                    }
                });
    }

    private void signInError() {
        // The error message carries only the action name, with no reason or code.
        JSONObject data = new JSONObject();
        try {
            data.put("action", "signInError");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
