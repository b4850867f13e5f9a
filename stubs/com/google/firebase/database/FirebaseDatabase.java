// Stand-in for Firebase Realtime Database, the app's licence server, which can't be had here.
// It is an empty database: every read finds nothing, so every licence code is refused.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the path, unlike Firebase.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference();
    }
}
