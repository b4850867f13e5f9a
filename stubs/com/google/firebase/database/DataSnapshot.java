// Stand-in for Firebase Realtime Database: a snapshot of the empty licence database, which holds nothing.
package com.google.firebase.database;

public class DataSnapshot {
    /**
     * Always false here, whereas Firebase reports whether data is present.
     */
    public boolean exists() {
        return false;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot();
    }

    public <T> T getValue(Class<T> valueType) {
        return null;
    }
}
