// Stand-in for the not-served library com.google.firebase:firebase-firestore (SnapshotMetadata): where
// a snapshot comes from. The local store applies every write at once, so none is ever pending.
package com.google.firebase.firestore;

public class SnapshotMetadata {

    static final SnapshotMetadata COMMITTED = new SnapshotMetadata();

    public boolean hasPendingWrites() {
        return false;
    }
}
