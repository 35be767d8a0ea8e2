// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served):
// the database tree is read from the app's asset file firebase/database.json (read-only).
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class FirebaseDatabase {

    static final String DATA_FILE = "firebase/database.json";

    private static FirebaseDatabase instance;

    private Object root;

    /** Listeners added and not removed (DatabaseReference; main thread only). */
    final Set<ValueEventListener> listening = Collections.newSetFromMap(new WeakHashMap<ValueEventListener, Boolean>());

    private FirebaseDatabase() {
    }

    /**
     * Works without an initialized FirebaseApp, unlike the real getInstance, which then throws
     * IllegalStateException; here that failure comes only when root() first reads the file.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The whole tree, parsed from the data file on first use. */
    synchronized Object root() throws IOException, JSONException {
        if (root == null) {
            InputStream in = FirebaseApp.getInstance().getApplicationContext().getAssets().open(DATA_FILE);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                root = new JSONTokener(out.toString("UTF-8")).nextValue();
            } finally {
                in.close();
            }
        }
        return root;
    }

    static Object childOf(Object node, String key) {
        if (node instanceof JSONObject) {
            return ((JSONObject) node).opt(key);
        }
        if (node instanceof org.json.JSONArray) {
            try {
                return ((org.json.JSONArray) node).opt(Integer.parseInt(key));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
