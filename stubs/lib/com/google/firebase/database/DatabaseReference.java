// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served):
// a path in the tree that FirebaseDatabase reads from its data file. Listeners get the data on the main
// thread, as in the real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = trim(path);
    }

    /**
     * No path check here; the real child() throws DatabaseException on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        String p = trim(pathString);
        return new DatabaseReference(database, path.isEmpty() ? p : path + "/" + p);
    }

    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.listening.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.listening.contains(listener)) {
                    return;
                }
                DataSnapshot snapshot;
                try {
                    Object node = database.root();
                    if (!path.isEmpty()) {
                        for (String key : path.split("/")) {
                            node = FirebaseDatabase.childOf(node, key);
                        }
                    }
                    snapshot = new DataSnapshot(getKey(), node);
                } catch (Exception e) {
                    listener.onCancelled(DatabaseError.fromException(e));
                    return;
                }
                listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    /** A removed listener gets no further data (the stand-in's tree never changes after the first). */
    public void removeEventListener(ValueEventListener listener) {
        database.listening.remove(listener);
    }

    private static String trim(String p) {
        p = p == null ? "" : p.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
