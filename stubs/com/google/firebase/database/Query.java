// Stand-in for Firebase Realtime Database's Query: reads the node at its path from the JSON file named by the
// system property "firebase.database.file" (unset or missing file = empty tree), once per listener, and answers
// on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Query {
    static final String FILE_PROPERTY = "firebase.database.file";

    final List<String> path;
    final String orderByChild;

    Query(List<String> path, String orderByChild) {
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public Query orderByChild(String childKey) {
        return new Query(path, childKey);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Object node;
        try {
            node = nodeAt(readRoot(), path);
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError("Cannot read the database file: " + e.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, node, orderByChild);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** The whole tree, read now; null when no file is set or it does not exist. */
    private static Object readRoot() throws IOException, JSONException {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return null;
        }
        return new JSONTokener(text).nextValue();
    }

    /** The raw JSON value at the given path below node, or null when there is none. */
    static Object nodeAt(Object node, List<String> segments) {
        for (String segment : segments) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(segment);
            } else if (node instanceof JSONArray && DataSnapshot.isIndex(segment)) {
                node = ((JSONArray) node).opt(Integer.parseInt(segment));
            } else {
                return null;
            }
        }
        return node;
    }
}
