/*
 * Changes a notification setting on the server and reflects the outcome on the notification
 * settings activity. doInBackground first checks connectivity, then takes an action value and a
 * code type and sends both with the stored token. On success it parses the JSON into a
 * NotificationList, which onPostExecute passes to populateList. Otherwise the message field
 * decides between reverting the toggle and showing a retry error, and the two confirmation replies
 * listed there end without any call. Every UI callback except dismissProgress is skipped once the
 * activity is finishing or the weak reference has been cleared.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;

import br.garverix.atividades.NotificationChoose;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.NotificationList;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NotificationChooseTask extends AsyncTask<String, Integer, Integer> {

    private final String actionName = "notificationchoose";
    private final String version = "35";

    private ProgressDialog progress;
    private SwitchCompat toggle;
    private String actionCompat;
    private String codType;
    private String response;
    /**
     * Starts empty. It is set to the connection text when offline, or to the raw reply when an
     * exception follows the request. onPostExecute branches on it.
     */
    private String message = "";
    private NotificationList list;
    private NotificationChoose screen;

    /**
     * Used only for the finishing check in onPostExecute. The callbacks themselves go through the
     * strong screen field.
     */
    WeakReference<NotificationChoose> screenRef;

    public NotificationChooseTask(NotificationChoose screen, ProgressDialog progress, SwitchCompat toggle) {
        this.screen = screen;
        this.progress = progress;
        this.toggle = toggle;
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        int result;
        result = 404;

        try {

            boolean isConnected = new ConnectionChecker().isConnected(screen);

            if (!isConnected) {
                message = "Erro de conexão, tente novamente.";
                // Returns before the parameters are read, so actionCompat and codType stay null on
                // this path.
                return 404;
            }

            actionCompat = params[0];

            codType = params[1];

            String tokenId = new PreferenceStore(screen).getValue("token");

            String serverAddress = new ServerConfig(screen).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&versao=" + version +
                            "&token=" + tokenId +
                            "&actionCompat=" + actionCompat +
                            "&codtype=" + codType;

            Request request = new RequestFactory(this.screen, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            response = new OkHttpClient().newCall(request).execute().body().string();

            Gson gson = new Gson();

            list = gson.fromJson(response, NotificationList.class);

            result = 0;

        } catch (Exception e) {
            // If the call itself threw, response is still null and so is message, which
            // onPostExecute turns into the connection text. If a body arrived but did not parse as
            // a NotificationList, the raw body becomes the message, so a plain text reply reaches
            // the checks below.
            message = response;
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        screen.dismissProgress();

        // Connectivity is checked again at post time. Being offline now overwrites any message,
        // though a parsed list still wins in the first branch.
        boolean isConnected = new ConnectionChecker().isConnected(screen);

        if (!isConnected || message == null) {
            message = "Erro de conexão, tente novamente.";
        }

        if (screenRef.get() != null && !screenRef.get().isFinishing()) {

            if (result != 404 && list != null) {
                screen.populateList(list);
            } else if (message.equals("Erro de conexão, tente novamente.")) {
                screen.revertSwitchWithMessage(message, this.toggle);
            } else if (message != null && !message.trim().equals("ativado") && !message.trim().equals("desativado")) {
                screen.showRetryError(message);
            }

        }

    }

}
