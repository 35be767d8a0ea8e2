/*
 * Reacts to Firebase token refreshes by removing the previously saved FCM token on the server and
 * registering the new one. The "tokenFcm" preference holds the last token the server accepted, and
 * RegisterTokenTask updates it only after a successful save.
 */
package br.garverix.fcm;

import android.os.Handler;
import android.os.Looper;

import br.garverix.preferences.PreferenceStore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private PreferenceStore preferences;

    public MyInstanceIDListenerService() {
        preferences = new PreferenceStore(this);
    }

    @Override
    public void onTokenRefresh() {
        String registrationId = FirebaseInstanceId.getInstance().getToken();
        String currentRegistrationId = preferences.getValue("tokenFcm");
        // A stored, non-empty token that differs from the new one is removed on the server, then
        // the new one is registered.
        if (currentRegistrationId != null)
            if (!currentRegistrationId.equals("") && !registrationId.equals(currentRegistrationId)) {
                removeToken(currentRegistrationId);
            }
        registerToken(registrationId);
    }

    private void removeToken(String registrationId) {
       // The stored "token" preference is sent as the user token, together with the old FCM id to
       // remove.
       new RemoveTokenTask(getApplicationContext(), "remove").execute(preferences.getValue("token"), registrationId);
    }

    private void registerToken(final String registrationId) {

        // Registration is posted to the main thread after 2000 ms. The empty token makes
        // RegisterTokenTask use the stored one, and save flag "1" lets a success be saved.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                new RegisterTokenTask(getApplicationContext(), registrationId, "", "1").execute();
            }
        }, 2000);
    }
}
