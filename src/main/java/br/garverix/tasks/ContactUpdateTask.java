/*
 * Sends the driver's phone numbers to the server in the background and hands the reply's status
 * and mensagem to DadosContato. The request is a GET whose query ends with a caller-built part.
 * The two reply values are held in fields between doInBackground and onPostExecute, and
 * onPostExecute ignores the returned code.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.DadosContato;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Saves the driver's phones: params are the token and the "&phoneN=..." query part built by
 * DadosContato (the form Cadastro sends them in). The reply's status and mensagem go to the
 * screen; any failure gives a null status.
 */
public class ContactUpdateTask extends AsyncTask<String, Void, Integer> {

    private ProgressDialog progressDialog;
    private DadosContato dadosContato;
    private String status;
    private String mensagem;
    private final String action = "alterartelefones";
    private final String versao = "33";
    /**
     * This is only checked before calling back; the call itself goes through the dadosContato
     * field.
     */
    private final WeakReference<DadosContato> activityRef;

    public ContactUpdateTask(DadosContato dadosContato, ProgressDialog progressDialog) {
        this.dadosContato = dadosContato;
        this.progressDialog = progressDialog;
        activityRef = new WeakReference<>(dadosContato);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        int resultado = 0;
        try {
            // Only the token is encoded here; params[1] is expected to be already shaped as query
            // text.
            String token = URLEncoder.encode(params[0], "utf-8");

            String linkString = new ServerConfig(dadosContato).getBaseUrl()
                    + "webservice/android/android.php?action=" + action
                    + "&versao=" + versao
                    + "&token=" + token
                    + params[1];

            Request request = new RequestFactory(dadosContato, action, versao).buildRequest()
                    .url(linkString)
                    .build();
            Response response = new OkHttpClient().newCall(request).execute();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(response.body().string()));
            Document doc = builder.parse(inStream);

            new AccessChecker(doc, dadosContato).checkAccessFromXml();

            // If status is read but the mensagem tag is missing, item(0) is null and the throw
            // reaches the catch.
            status = doc.getElementsByTagName("status").item(0).getTextContent();
            mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();
        } catch (Exception e) {
            // This resets status, since it may already hold a value read before the throw, so
            // showResult sees null on every failure.
            status = null;
            resultado = 404;
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is dismissed even when the screen is finishing, so the check that follows
        // only guards showResult.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            dadosContato.showResult(status, mensagem);
        }
    }
}
