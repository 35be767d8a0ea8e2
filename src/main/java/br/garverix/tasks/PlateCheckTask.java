/*
 * Checks a vehicle plate with the "verifica_placa" action for either the Cadastro or the
 * RecuperarSenha screen and sends the answer back to that screen. The constructor used decides
 * which of cadastro and recuperarSenha is non-null, and showResult branches on that. checkPlate
 * maps the XML status to 202, 302 or 303 and exceptions to 401 through 404. mensagem starts as ""
 * so it can be trimmed even when no reply was parsed.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.garverix.atividades.Cadastro;
import br.garverix.atividades.RecuperarSenha;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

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

public class PlateCheckTask extends AsyncTask<String, Void, Integer> {

    /**
     * Each constructor sets one screen field and its weak reference; the other pair keeps these
     * null values.
     */
    private WeakReference<Cadastro> cadastroRef = null;
    private WeakReference<RecuperarSenha> recuperarSenhaRef = null;
    private Cadastro cadastro = null;
    private RecuperarSenha recuperarSenha = null;
    private Activity activity;
    private ProgressDialog progressDialog;
    private String status;
    private String mensagem = "";
    private final String action = "verifica_placa";
    private final String versao = "32";

    @Override
    protected Integer doInBackground(String... params) {
        return checkPlate(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    public PlateCheckTask(Cadastro activity, ProgressDialog progressDialog){
        this.activity = activity;
        this.cadastro = activity;
        this.progressDialog = progressDialog;
        cadastroRef = new WeakReference<>(activity);
    }

    public PlateCheckTask(RecuperarSenha activity, ProgressDialog progressDialog){
        this.activity = activity;
        this.recuperarSenha = activity;
        this.progressDialog = progressDialog;
        recuperarSenhaRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    protected Integer checkPlate(String ... params){
        int resultado = 0;
        try {
            String baseUrl;
            // Picks whichever screen was given, since only one of the two is non-null.
            Activity context = (cadastro != null) ? cadastro : recuperarSenha;
            ServerConfig serverConfig = new ServerConfig(context);
            baseUrl = serverConfig.getBaseUrl();
            // params is ordered as plate, email, country, each URL encoded.
            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&placa=" + URLEncoder.encode(params[0], "utf-8") + "&email=" + URLEncoder.encode(params[1], "utf-8") + "&versao=" + versao+"&pais="+URLEncoder.encode(params[2], "utf-8");
            // Logs the full link on every run; the next line adds a second log only in test mode,
            // under the key from AppUtils.
            Log.i("checkin", "doInBackground: link "+linkString);
            if (AppUtils.isTestMode()) Log.i(AppUtils.getLinksKey(), "VerificaPlacaTask: " + linkString);
            //-- Create an HTTPRequest
            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(activity, action, versao);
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

            //-- Retrieve nodes "status" and "mensagem" from XML
            status = doc.getElementsByTagName("status").item(0).getTextContent();
            mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();

            // A status other than "1", "0" or "2" leaves 0, which both screens send to their last,
            // fallback branch; for example status "3" reaches mostrarAvisoPlaca or
            // showPlateRetryDialog.
            if (status.trim().equals("1")){
                resultado = 202;
            } else if (status.trim().equals("0")) {
                resultado = 302;
            } else if (status.trim().equals("2")) {
                resultado = 303;
            }

        } catch (IOException e) {
            // IO Exception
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
        if (progressDialog != null){
            // The dialog is dismissed only while it still has a window.
            if (progressDialog.isShowing() && progressDialog.getWindow() != null){
                progressDialog.dismiss();
            }
        }

        // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1), so the check below only calls
        // it on those versions; older ones rely on the null and finishing tests.
        if (cadastro != null) {
            // PlateCheckTask veio da tela de Cadastro
            // A rotation destroys the screen without finishing it; its result is dropped the same way.
            if (cadastroRef.get() == null || cadastroRef.get().isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cadastroRef.get().isDestroyed())){
                return;
            }
            // For Cadastro, 202 reports the plate as already registered and 302 advances. 303, 0
            // and every error code share the warning dialog.
            if (result == 202) {
                cadastro.mostrarPlacaCadastrada();
            } else if (result == 302) {
                cadastro.fecharTecladoEAvancar();
            } else {
                // Empty when nothing was parsed, for example after a network failure, so a fixed
                // connection message replaces it.
                if (mensagem.trim().equals("")) {
                    mensagem = "Não conseguimos conectar. Verifique sua conexão.";
                }
                cadastro.mostrarAvisoPlaca(mensagem);
            }
        } else {
            // PlateCheckTask veio da tela de RecuperarSenha
            if (recuperarSenha == null || recuperarSenhaRef.get() == null || recuperarSenhaRef.get().isFinishing()){
                return;
            }
            // RecuperarSenha handles four cases: 202 continues the recovery, 302 shows the
            // server's plate error, 303 offers the SMS fallback, and anything else offers a retry.
            if (result == 202) {
                recuperarSenha.continueRecovery();
            } else if (result == 302) {
                // Mostra o erro retornado
                recuperarSenha.showPlateError(mensagem);
            } else if (result == 303) {
                // Mostra resposta do servidor
                recuperarSenha.showSmsFallbackDialog(mensagem);
            } else {
                if (mensagem.trim().equals("")) {
                    mensagem = "Não conseguimos conectar. Verifique sua conexão.";
                }
                recuperarSenha.showPlateRetryDialog(mensagem);
            }
        }
    }
}
