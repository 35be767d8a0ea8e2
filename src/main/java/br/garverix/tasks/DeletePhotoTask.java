/*
 * Asks the server to delete one uploaded document image and updates the
 * CadastroDocumentosFragment. The image name is fixed at construction, and the account token is
 * read from PreferenceStore. The task sends the request and treats any unsuccessful status or
 * exception as failure. On the main thread it dismisses the progress dialog, then either clears
 * the current photo or shows an error tagged "delete".
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.curriculo.CadastroDocumentosFragment;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Task for deleting a photo from the server
 */
public class DeletePhotoTask extends AsyncTask<String, Integer, Integer> {

    private final WeakReference<CadastroDocumentosFragment> fragmentRef;
    private CadastroDocumentosFragment fragment;
    private Activity activity;
    private String imageName;
    private ProgressDialog progressDialog;
    private final String action = "deletedoc";
    private final String version = "35";

    public DeletePhotoTask(CadastroDocumentosFragment fragment, ProgressDialog progressDialog, String imageName) {
        fragmentRef = new WeakReference<>(fragment);
        this.fragment = fragment;
        // Captured once here. doInBackground uses this activity for server config, preferences and
        // headers even if the fragment later detaches.
        this.activity = fragment.getActivity();
        this.imageName = imageName;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;
        try {
            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            String baseUrl = serverConfig.getBaseUrl();
            String token = new PreferenceStore(activity).getValue("token");
            // The image name is URL-encoded; the stored token is appended as it is.
            String urlString = baseUrl + "webservice/android/android.php?action=" + action +
                    "&image=" + URLEncoder.encode(imageName, "utf-8") + "&versao=" + version + "&token=" + token;

            // Build OkHttp request with headers
            RequestFactory requestFactory = new RequestFactory(activity, action, version);
            Response response = new OkHttpClient().newCall(requestFactory.buildRequest().url(urlString).build()).execute();
            // The body is read in full and discarded. The result comes only from the HTTP status.
            response.body().string(); // Consume response body
            if (!response.isSuccessful()) {
                erro = 404;
            }

        } catch (Exception e) {
            // The result is therefore only 0 or 404, and onPostExecute tests just for 0.
            erro = 404;
        }

        return erro;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Dismissed before the liveness check, so the dialog closes even when the fragment is
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The task holds the fragment itself, so only isAdded tells that it left its screen
        if (fragmentRef.get() == null || !fragment.isAdded()) {
            return;
        }

        if (integer == 0) {
            fragment.limparFotoAtual();
        } else {
            fragment.mostrarErro("Não conseguimos deletar suas fotos. Tente novamante mais tarde ou tente agora mesmo.",
                    "delete");
        }
    }
}
