// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served): hands out
// this installation's registration token, made once and kept in the app's shared preferences (in memory
// only when no FirebaseApp is initialized).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; the real getToken() returns null until a token has been fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences prefs = null;
            try {
                prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                token = prefs.getString(KEY_TOKEN, null);
            } catch (IllegalStateException e) {
                // no FirebaseApp: the token lives for this process only
            }
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) {
                    prefs.edit().putString(KEY_TOKEN, token).apply();
                }
            }
        }
        return token;
    }
}
