/*
 * Asks the web service, on a background thread and via OkHttp, to drop an FCM id for a user token.
 * The action given to the constructor becomes the action query parameter;
 * MyInstanceIDListenerService passes "remove".
 */
package br.garverix.fcm;

import android.content.Context;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RemoveTokenTask extends AsyncTask<String, Void, Integer> {

    Context context;
    private String action;


    @Override
    protected Integer doInBackground(String... strings) {
        return sendRequest(strings);
    }

    public RemoveTokenTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    /**
     * Expects args[0] to be the user token and args[1] the FCM id. Fewer arguments throw
     * ArrayIndexOutOfBoundsException, which the general catch absorbs.
     */
    protected Integer sendRequest(String... args) {

        try {
            String token = args[0];
            String regid = args[1];

            ServerConfig config = new ServerConfig(context);
            String url = config.getBaseUrl() + "webservice/android/android.php?action=" + action
                    + "&versao=34"
                    + "&token=" + token
                    + "&gcmId=" + regid;


            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();
            // The response is closed unread; errors are only printed, and null is always returned.
            client.newCall(request).execute().close();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
