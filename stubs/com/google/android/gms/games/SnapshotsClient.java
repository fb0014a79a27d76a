// Stand-in for Play Games services (not served here): the signed-in player, and saved games kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** Committed saves, by player and slot name. */
    private static final Map<String, byte[]> SAVED = new HashMap<>();
    /** A slot is open once at a time, until it is committed or discarded. */
    private static final Map<Snapshot, String> OPEN = new HashMap<>();

    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The conflict policy is ignored, and the result is never a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        String key = account.getId() + "/" + name;
        synchronized (SAVED) {
            if (OPEN.containsValue(key)) {
                return Task.forException(new ApiException("Saved game " + name + " is already open"));
            }
            byte[] saved = SAVED.get(key);
            if (saved == null && !createIfNotFound) {
                return Task.forException(new ApiException("No saved game " + name));
            }
            Snapshot snapshot = new Snapshot(saved == null ? new byte[0] : saved);
            OPEN.put(snapshot, key);
            return Task.forResult(new DataOrConflict<>(snapshot));
        }
    }

    /** Keeps what was written to the snapshot's contents. */
    public void commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) throws IOException {
        // The metadata change is dropped, and nothing is returned; the SDK returns a Task.
        byte[] data = snapshot.getSnapshotContents().readFully();
        synchronized (SAVED) {
            SAVED.put(close(snapshot), data);
        }
    }

    /** Closes the slot and keeps what it held before. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        synchronized (SAVED) {
            close(snapshot);
        }
        return Task.forResult(null);
    }

    private static String close(Snapshot snapshot) {
        String key = OPEN.remove(snapshot);
        if (key == null) {
            throw new IllegalStateException("Snapshot is not open");
        }
        return key;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
