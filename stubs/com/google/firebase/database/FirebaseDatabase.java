// Stand-in for Firebase Realtime Database's FirebaseDatabase: the entry point to a JSON tree read from a local
// file named by the system property "firebase.database.file" (see Query).
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }
}
