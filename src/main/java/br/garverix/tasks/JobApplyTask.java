/*
 * Sends an application choice for one vacancy to the web service and returns the parsed JSON reply
 * to whichever of two screens created the task. Each constructor sets only one screen field, plus
 * the shared context. onPostExecute checks the details screen first and falls back to the resume
 * screen, so the one that is set receives either an error call or the parsed ConcorreVaga.
 * doInBackground expects two parameters, the vacancy id and a status string, and places both into
 * the query without encoding.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.garverix.atividades.AgregamentoVagaDetalhes;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.ConcorreVaga;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JobApplyTask extends AsyncTask<String, Integer, Integer> {

    private final String actionName = "concorrervaga";
    private final String version = "35";

    private Context context;
    private AgregamentoVagaDetalhes detailsScreen;
    private CadastroCurriculo resumeScreen;
    /**
     * Parsed reply, written on the worker thread and read in onPostExecute, and left null on
     * failure. Inside doInBackground a local int also named result shadows this field, which is
     * why the object is written through this.result.
     */
    private ConcorreVaga result;
    private ProgressDialog progress;

    public JobApplyTask(AgregamentoVagaDetalhes detailsScreen, ProgressDialog progress) {
        this.context = detailsScreen;
        this.detailsScreen = detailsScreen;
        this.progress = progress;
    }

    /**
     * Leaves detailsScreen null, so onPostExecute routes every outcome to resumeScreen.
     */
    public JobApplyTask(CadastroCurriculo resumeScreen, ProgressDialog progress) {
        this.context = resumeScreen;
        this.resumeScreen = resumeScreen;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progress.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Starts at 404 and becomes 0 only after the body has been read and parsed without an
        // exception. A body that Gson turns into null, such as an empty one, still gives 0 with a
        // null result.
        int result = 404;

        try {

            // Index 0 is the vacancy id and index 1 is the value sent as "tipo". With fewer than
            // two parameters the array access throws, and the task ends in 404.
            String vacId = params[0];
            String status = params[1];

            String tokenId = new PreferenceStore(this.context).getValue("token");

            String serverAddress = new ServerConfig(this.context).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&tipo=" + status +
                            "&idoferta=" + vacId +
                            "&versao=" + this.version +
                            "&token=" + tokenId;

            // The address is logged only in test mode, under the tag returned by
            // AppUtils.getLinksKey.
            if (AppUtils.isTestMode()) {
                // The token is masked in the logged address
                Log.i(AppUtils.getLinksKey(), "VagaConcorrerTask: " + requestAddress.replace("&token=" + tokenId, "&token=***"));
            }

            Request request = new RequestFactory(this.context, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            // A fresh client per call with OkHttp's default timeouts, unlike the explicit 30
            // second limits of the upload task.
            Response resposta = new OkHttpClient().newCall(request).execute();

            String json = resposta.body().string();

            Gson gson = new Gson();

            this.result = gson.fromJson(json, ConcorreVaga.class);

            result = 0;

        } catch (Exception e) {
            // Something went wrong, result is already 404
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);

        // The dialog is dismissed before routing, so the screen's error or result UI opens without
        // the spinner over it.
        if(this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }

        // Any nonzero value means an exception was caught in doInBackground.
        if (result != 0) {
            if (this.detailsScreen != null) {
                this.detailsScreen.showCandidaturaError();
            } else if (this.resumeScreen != null) {
                this.resumeScreen.showErrorDialog();
            }
        } else {
            if (this.detailsScreen != null) {
                this.detailsScreen.onCandidaturaResult(this.result);
            } else if (this.resumeScreen != null) {
                this.resumeScreen.openResultScreen(this.result);
            }
        }

    }

}
