/*
 * Fetches the links to the résumé document photos for the saved token off the main thread and
 * returns them to the fragment. doInBackground reads the token from preferences, calls the web
 * service and checks access. Only when status is "1" does it fill a LinkDocumentos and return 0;
 * otherwise it returns 404. onPostExecute hands the links or an error to the fragment, and
 * dismisses the dialog itself only when the fragment is gone.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.LinkDocumentos;
import br.garverix.curriculo.CadastroDocumentosFragment;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.StringReader;
import java.lang.ref.WeakReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Busca os links das quatro fotos do curriculo (autonomo, veiculo, certificado01, certificado02;
 * vazio quando nao ha foto). Em caso de sucesso o fragmento carrega as fotos e fecha o dialogo
 * depois da ultima; em caso de erro mostra o aviso "links", que tenta de novo ou fecha a tela.
 */
public class CarregarFotosTask extends AsyncTask<String, Void, Integer> {

    /**
     * Held weakly. onPostExecute treats a cleared reference or a detached fragment as gone.
     */
    private final WeakReference<CadastroDocumentosFragment> fragmentRef;
    private Activity activity;
    private ProgressDialog progressDialog;
    private LinkDocumentos links;

    private final String acao = "linksdocumentos";
    private final String versao = "35";

    public CarregarFotosTask(CadastroDocumentosFragment fragment, ProgressDialog progressDialog) {
        this.fragmentRef = new WeakReference<>(fragment);
        // The fragment must be attached when the task is created, because this activity drives
        // preferences, server configuration and the access check in the background.
        this.activity = fragment.getActivity();
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Starts as a failure. Only the status "1" branch sets 0, so a reply with any other status
        // also yields 404 without an exception.
        int erro = 404;
        try {
            // The token comes from stored preferences, not from the execute arguments.
            String token = new PreferenceStore(activity).getValue("token");
            String url = new ServerConfig(activity).getBaseUrl() + "webservice/android/android.php?action=" + acao
                    + "&versao=" + versao + "&token=" + token;

            Request request = new RequestFactory(activity, acao, versao).buildRequest()
                    .url(url)
                    .build();
            Response response = new OkHttpClient().newCall(request).execute();

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            org.xml.sax.InputSource is = new org.xml.sax.InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));

            org.w3c.dom.Document doc = dBuilder.parse(is);

            new AccessChecker(doc, activity).checkAccessFromXml();

            // The status tag is required, and a missing one is caught as 404. It is trimmed before
            // comparison, so "1" surrounded by whitespace still counts.
            String status = doc.getElementsByTagName("status").item(0).getTextContent();
            if (status.trim().equals("1")) {
                links = new LinkDocumentos();
                links.setAutonomo(lerTag(doc, "autonomo"));
                links.setVeiculo(lerTag(doc, "veiculo"));
                links.setCertificado01(lerTag(doc, "certificado01"));
                links.setCertificado02(lerTag(doc, "certificado02"));
                erro = 0;
            }
        } catch (Exception e) {
            erro = 404;
        }
        return erro;
    }

    /** Texto da tag, ou "" quando ela nao veio. */
    private String lerTag(org.w3c.dom.Document doc, String tag) {
        // Unlike status, a missing photo tag does not fail the load. Only the first match is read,
        // then trimmed.
        if (doc.getElementsByTagName(tag).getLength() > 0) {
            return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
        }
        return "";
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        CadastroDocumentosFragment fragment = fragmentRef.get();
        // The dialog is dismissed here because no fragment remains to close it.
        if (fragment == null || fragment.getActivity() == null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        if (integer == 0) {
            // o dialogo continua aberto: carregarFotoPosicao(4) o fecha depois da ultima foto
            fragment.preencherDocumentos(links);
        } else {
            // Any nonzero result takes this branch with the same message, whether it came from an
            // exception or from a status other than "1".
            fragment.mostrarErro("Não conseguimos carregar suas fotos. Tente novamente mais tarde ou tente agora mesmo.",
                    "links");
        }
    }
}
