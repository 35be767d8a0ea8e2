/*
 * Fetches the details of one job offer as JSON and hands them to the details activity. The offer
 * id arrives as the single parameter. onPreExecute shows the optional progress dialog, and
 * doInBackground builds the query with the stored token and parses the reply into VagaDetalhes.
 * onPostExecute asks the activity to dismiss its progress, then shows either the details or a load
 * error.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.AgregamentoVagaDetalhes;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.VagaDetalhes;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JobDetailsTask extends AsyncTask<String,Integer,Integer> {

    private final String actionName = "vagadetalhes";
    private final String version = "35";

    private ProgressDialog progress;
    private AgregamentoVagaDetalhes screen;
    /**
     * Written on the worker thread and read in onPostExecute. It is null if parsing threw before
     * the assignment or the body parsed to null.
     */
    private VagaDetalhes details;

    public JobDetailsTask(AgregamentoVagaDetalhes screen, ProgressDialog progress) {
        this.screen = screen;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null dialog is accepted here and simply shows nothing.
        if(this.progress != null) {
            this.progress.show();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Stays 404 unless the request, body read and JSON parse all complete without an
        // exception.
        int result = 404;

        try {

            String idOferta = params[0];

            String tokenId = new PreferenceStore(this.screen).getValue("token");

            String serverAddress = new ServerConfig(this.screen).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&idoferta=" + idOferta +
                            "&versao=" + this.version +
                            "&token=" + tokenId;

            Request request = new RequestFactory(this.screen, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();

            String json = response.body().string();

            Gson gson = new Gson();

            this.details = gson.fromJson(json, VagaDetalhes.class);

            result = 0;

        } catch ( Exception e ) {
            // Something went wrong, result is already 404
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Dismissal goes through the activity rather than this.progress, and it runs for both
        // outcomes.
        this.screen.dismissProgress();

        if (result != 0) {
            this.screen.showLoadError();
        } else {
            // details can still be null here when the body parsed to null, since result is 0 in
            // that case.
            this.screen.showDetalhes(details);
        }

    }

}
