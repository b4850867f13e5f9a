// Stand-in for Firebase Realtime Database: a place in the empty licence database.
// A read delivers, on the main thread as Firebase does, a snapshot that does not exist.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    /**
     * Ignores the path; Firebase gives the child's reference.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot()));
    }
}
