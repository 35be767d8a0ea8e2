/*
 * Saves the user's personal data through the server's "alterarpessoais" action and reports the
 * outcome on the DadosPessoais screen. savePersonalData URL-encodes seven params, runs the request
 * on the worker thread and stores status and msg from the XML reply. showResult dismisses the
 * progress dialog and, while the screen is alive, shows a success or error dialog. The result is
 * only 0 or 404; the server's status is not interpreted here but passed on to the screen.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.DadosPessoais;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class PersonalDataTask extends AsyncTask<String, Void, Integer>{

    private ProgressDialog progressDialog;
    private String status;
    private String msg;
    private DadosPessoais dadosPessoaisActivity;
    private final String action = "alterarpessoais";
    /**
     * Checked only for liveness in showResult; dialogs are shown through the strong field.
     */
    private final WeakReference<DadosPessoais> activityRef;
    private final String versao = "33";

    @Override
    protected Integer doInBackground(String... params) {
        return savePersonalData(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    public PersonalDataTask(DadosPessoais dadosPessoaisActivity, ProgressDialog progressDialog){
        this.dadosPessoaisActivity = dadosPessoaisActivity;
        this.progressDialog = progressDialog;
        activityRef = new WeakReference<>(dadosPessoaisActivity);
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    /**
     * Params are token, nome, cpf, estado, cidade, endereco, nascimento; the URL lists cidade
     * before estado. Fewer than seven entries throw inside the try and yield 404.
     */
    protected Integer savePersonalData(String ... params){
        int resultado = 0; // Retornar 404 (erro de conexão) em caso de erro
        try {
            String token = URLEncoder.encode(params[0], "utf-8");
            String nome = URLEncoder.encode(params[1], "utf-8");
            String cpf = URLEncoder.encode(params[2], "utf-8");
            String estado = URLEncoder.encode(params[3], "utf-8");
            String cidade = URLEncoder.encode(params[4], "utf-8");
            String endereco = URLEncoder.encode(params[5], "utf-8");
            String nascimento = URLEncoder.encode(params[6], "utf-8");

            String baseUrl;
            ServerConfig serverConfig = new ServerConfig(dadosPessoaisActivity);
            baseUrl = serverConfig.getBaseUrl();
            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&token=" + token + "&nome=" + nome + "&cpf=" + cpf + "&cidade=" + cidade + "&estado=" + estado + "&endereco=" + endereco + "&nascimento=" + nascimento + "&versao=" + versao;
            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(dadosPessoaisActivity, action, versao);
            Request request = requestFactory.buildRequest()
                    .url(linkString)
                    .build();
            Call call = client.newCall(request);
            Response response = call.execute();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(response.body().string()));
            Document doc = builder.parse(inStream);

            // Result stays 0 even when the status reports a refusal; the success dialog receives
            // status and msg and decides.
            status = doc.getElementsByTagName("status").item(0).getTextContent();
            msg = doc.getElementsByTagName("msg").item(0).getTextContent();

        } catch (IOException e){
            // Erro de conexão
            resultado = 404;
        } catch (Exception e){
            // Parser setup, XML and runtime errors, such as a missing msg tag, share the 404 of
            // the connection case.
            resultado = 404;
        }
        return resultado;
    }

    protected void showResult(Integer result){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // A destroyed or finishing screen drops the result; the dialog was already dismissed
        // above.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            if (result == 0) {
                dadosPessoaisActivity.showSuccessDialog(status, msg);
            } else {
                // Mostra o resultado do erro
                if (msg == null) {
                    msg = "Erro ao salvar os dados pessoais.";
                }
                dadosPessoaisActivity.showErrorDialog(msg, status, "saveData");
            }
        }
    }

}
