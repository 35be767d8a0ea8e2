/*
 * Fire-and-forget report of two values, a utils string and the id of the last notification, sent
 * with the stored token. Nothing reaches the UI: doInBackground returns 0 in every case and
 * onPostExecute is empty.
 */
package br.garverix.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NotificationUtilsTask extends AsyncTask<String, Integer, Integer> {

    private final String actionName = "notificationutils";
    private final String version = "35";

    private String utils = "";
    private String idLastNotification = "";
    private Context context;

    public NotificationUtilsTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {

        try {

            utils = params[0];
            idLastNotification = params[1];

            // Both parameters must be non-null or no request is sent. With fewer than two
            // parameters the array access throws, and the catch absorbs it.
            if (utils != null && idLastNotification != null) {

                String tokenId = new PreferenceStore(context).getValue("token");

                String serverAddress = new ServerConfig(context).getBaseUrl();
                // Both values go into the query exactly as given, without URL encoding.
                String requestAddress =
                        serverAddress + "webservice/android/android.php?action=" + actionName +
                                "&versao=" + version +
                                "&idLastNotification=" + idLastNotification +
                                "&utils=" + utils +
                                "&token=" + tokenId;

                Request request = new RequestFactory(this.context, actionName, version).buildRequest()
                        .url(requestAddress)
                        .build();

                // The response body is read and discarded
                new OkHttpClient().newCall(request).execute().body().string();

            }

        } catch (Exception e) {
            // Ignored
        }

        // 0 whether the request ran, was skipped or failed, so callers cannot tell these cases
        // apart.
        return 0;

    }

    @Override
    protected void onPostExecute(Integer result) {

    }

}
