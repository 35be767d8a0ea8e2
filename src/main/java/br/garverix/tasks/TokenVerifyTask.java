/*
 * Verifies the SMS code entered during password recovery through the "verificatokensms" action and
 * hands the outcome to RecuperarSenha. verifyToken sends the plate and code and reads status,
 * mensagem and tokenrecuperacao from the XML reply. It returns 0 only when all three tags were
 * found, else 401 to 404 by exception type. showResult passes the three fields on for 0; otherwise
 * it checks connectivity at display time to pick one of two error texts.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.garverix.atividades.RecuperarSenha;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TokenVerifyTask extends AsyncTask<String, Void, Integer>{

    private final String action = "verificatokensms";
    private Context context;
    private RecuperarSenha recuperarSenhaActivity;
    private ProgressDialog progressDialog;
    private final String versao = "34";
    private String status;
    private String mensagem;
    private String tokenRecuperacao;

    @Override
    protected Integer doInBackground(String... params) {
        return verifyToken(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    public TokenVerifyTask(Context context, RecuperarSenha recuperarSenhaActivity, ProgressDialog progressDialog){
        this.context = context;
        this.recuperarSenhaActivity = recuperarSenhaActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    /**
     * params[0] is the plate and params[1] the SMS code, both inserted into the query exactly as
     * given.
     */
    protected Integer verifyToken(String ... params){
        int resultado = 0;
        try{
            String baseUrl;
            ServerConfig serverConfig = new ServerConfig(recuperarSenhaActivity);
            baseUrl = serverConfig.getBaseUrl();

            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&placa=" + params[0] + "&tokensms=" + params[1] + "&versao=" + versao;
            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(recuperarSenhaActivity, action, versao);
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

            status = doc.getElementsByTagName("status").item(0).getTextContent();
            mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();
            // All three tags are required; a reply without tokenrecuperacao throws
            // NullPointerException and becomes 404 even after status and mensagem were read.
            tokenRecuperacao = doc.getElementsByTagName("tokenrecuperacao").item(0).getTextContent();

        } catch (IOException e){
            resultado = 401;
        } catch (SAXException e) {
            // SAX
            resultado = 402;
        } catch (ParserConfigurationException e) {
            // Parser
            resultado = 403;
        } catch (RuntimeException e) {
            // Erro padrão
            resultado = 404;
        }
        return resultado;
    }

    protected void showResult(Integer result){
         // Connectivity is tested after the request ended, not when it failed: a 402 parse error
         // while online gets the "cannot verify" text, while any failure code seen while offline
         // gets the internet text.
         if (result != 0) {
            ConnectionChecker connectionChecker = new ConnectionChecker();
            if (!connectionChecker.isConnected(recuperarSenhaActivity)) {
                recuperarSenhaActivity.showCodeErrorDialog("Não estamos conseguindo conexão com a internet.");
            } else {
                // Não conseguiu verificar o código
                recuperarSenhaActivity.showCodeErrorDialog("Não estamos conseguindo verificar o seu código, por favor entre em contato conosco.");
            }
        } else {
            // Mostra o resultado da verificação
            recuperarSenhaActivity.showTokenResultDialog(tokenRecuperacao, status, mensagem);
        }
    }
}
