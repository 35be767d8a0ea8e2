/*
 * Receives Firebase data messages and acts on a JSON "Notice" payload. Depending on its type, it
 * shows a notification, cancels one or all notifications, or empties the saved freight filter.
 * Gson turns the payload into a Notification whose type selects the action. On KitKat and later
 * the payload is acted on only while the app is in the foreground; older versions always act on
 * it.
 */
package br.garverix.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import br.garverix.configuracoes.ForegroundChecker;
import br.garverix.configuracoes.NotificationBuilder;
import br.garverix.construtores.Filtro;
import br.garverix.construtores.Notification;
import br.garverix.preferences.PreferenceStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Type codes compared against Notification.getType(); the filter code is a word, unlike the
     * three numeric codes.
     */
    private final String typeNotice = "1";
    private final String typeCancelAll = "2";
    private final String typeCancelOne = "3";
    private final String typeFilter = "filtroFretes";

    public MyFcmListenerService() {

    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            ForegroundChecker fg = new ForegroundChecker();
            if (fg.isForeground(this)) {
                handleNotice(data.get("Notice"));
            } else {
                // In the background the notice is only parsed, not displayed
                Notification notification = new Gson().fromJson(data.get("Notice"), Notification.class);
            }


        } else {
            handleNotice(data.get("Notice"));
        }
    }

    /**
     * Types are tested in the order 1, 2, 3, filtroFretes, and any other type is ignored. For type
     * 3 the id must parse as an int: "42" cancels notification 42, while a non-numeric id throws
     * NumberFormatException.
     */
    private void handleNotice(String message) {
        Notification notice = new Gson().fromJson(message, Notification.class);

        if (notice.getType().equals(typeNotice)) {
            NotificationBuilder notificationBuilder = new NotificationBuilder(notice, this);
            notificationBuilder.build();
        } else if (notice.getType().equals(typeCancelAll)) {
            cancelAllNotifications();
        } else if (notice.getType().equals(typeCancelOne)) {
            int notfId = Integer.parseInt(notice.getId());
            cancelNotification(notfId);
        } else if (notice.getType().equals(typeFilter)) {
            clearFilter(notice.getId());
        }
    }

    /**
     * Empties the whole saved Filtro and writes it back; when no filter was saved, nothing is
     * written.
     */
    private void clearFilter(String id) {

        PreferenceStore preferences = new PreferenceStore(this);
        Filtro filtroSaved = preferences.loadFiltro();

        if (filtroSaved != null) {
            filtroSaved.removeAllData();
            preferences.saveFiltro(filtroSaved);

        }

    }

    private void cancelNotification(int notfId) {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(notfId);
    }

    private void cancelAllNotifications() {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }


    /**
     * MultiDex is installed as soon as the base context is attached, before the service handles
     * any message.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
