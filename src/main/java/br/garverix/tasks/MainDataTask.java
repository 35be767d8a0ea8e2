/*
 * Loads the signed-in user's main data and tells the notification redirect activity where to go
 * next. doInBackground takes no parameters. It sends the stored token with version "34" and parses
 * the JSON reply into SessionUser. onPostExecute passes that user to openTarget, or falls back to
 * goToOpening.
 */
package br.garverix.tasks;

import android.os.AsyncTask;

import br.garverix.atividades.NotificationRedirect;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.SessionUser;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainDataTask extends AsyncTask<String,Integer,Integer> {

    private final String actionName = "maindata";
    private final String version = "34";

    private SessionUser user;
    /**
     * Serves both as the Context for preferences, server config and request factory, and as the
     * receiver of the outcome.
     */
    private NotificationRedirect callback;

    public MainDataTask(NotificationRedirect callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Stays 404 if anything throws; set to 0 once parsing returns.
        int result = 404;

        try {

            String tokenId = new PreferenceStore(callback).getValue("token");

            String serverAddress = new ServerConfig(callback).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&versao=" + version +
                            "&token=" + tokenId;

            Request request = new RequestFactory(this.callback, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();

            String json = response.body().string();

            Gson gson = new Gson();
            user = gson.fromJson(json, SessionUser.class);

            result = 0;

        } catch (Exception e) {
            // Something happened, do nothing
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);

        // The null check covers a body that parses to null, such as an empty reply. That case goes
        // to the opening screen even though result is 0.
        if (result == 404 || user == null) {
            // Unsuccessful
            callback.goToOpening();
        } else {
            // Successful
            callback.openTarget(user);
        }

    }
}
