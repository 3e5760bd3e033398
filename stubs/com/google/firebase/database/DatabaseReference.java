// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the local JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null);
    }

    /** The node below this one; the segment may hold several levels separated by "/". */
    public DatabaseReference child(String pathSegment) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : pathSegment.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(childPath);
    }
}
