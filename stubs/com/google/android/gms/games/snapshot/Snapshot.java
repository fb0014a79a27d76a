// Stand-in for Play Games services (not served here): the signed-in player, and saved games kept in memory.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents contents;

    public Snapshot(byte[] data) {
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
