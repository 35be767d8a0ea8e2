/*
 * Sends a card change to the server's "alterardadoscartoes" action in the background and applies
 * the outcome to the MeusCartoes screen. onPreExecute shows the progress dialog. updateCard builds
 * the query from five params, runs the request synchronously and turns the XML status into an
 * integer code. showResult then dismisses the dialog and picks the screen callback. Fields such as
 * tipo, adicionar, cardId and mensagem are written on the worker thread and read later in
 * showResult, so they hold whatever updateCard reached before it returned; switchMode, fixed by
 * the constructor, chooses which of the two result paths runs.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.garverix.atividades.MeusCartoes;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.Cartoes;
import br.garverix.dialogs.MessageDialog;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CardUpdateTask extends AsyncTask<String, Void, Integer>{

    private final String action = "alterardadoscartoes";
    private final String versao = "33";
    private ProgressDialog progressDialog;
    private String token;
    private Cartoes cartoes;
    private MeusCartoes activity;
    private LinearLayout layoutContainer;
    private ImageView imageView;
    private SwitchCompat switchCompat;
    /**
     * Used only to test whether the screen is gone or finishing; the callbacks themselves go
     * through the strong activity field.
     */
    private WeakReference<MeusCartoes> activityRef;
    private String status;
    private String mensagem;
    private boolean switchMode;
    private String cardId;
    private String tipo;
    private String remover;
    private String adicionar;

    @Override
    protected Integer doInBackground(String... params) {
        return updateCard(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    // Construtor para ativar / desativar cartões
    public CardUpdateTask(ProgressDialog progressDialog, MeusCartoes activity, boolean switchMode, SwitchCompat switchCompat, ImageView imageView, LinearLayout layoutContainer) {
        this.switchMode = switchMode;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.switchCompat = switchCompat;
        this.activityRef = new WeakReference<>(activity);
        this.cartoes = new Cartoes();
        this.imageView = imageView;
        this.layoutContainer = layoutContainer;
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    /**
     * Expects params ordered token, card id, remover, adicionar, tipo, placed into the URL as
     * given. Starts at 1 and returns 402 for status "0", 1 for "removido", 2 for "adicionado", 0
     * for any other status text, and 408 when offline or on any exception.
     */
    protected Integer updateCard(String ... params){
        int resultado = 1;
        try{
            ConnectionChecker connectionChecker = new ConnectionChecker();
            if (!connectionChecker.isConnected(activity)){
                // An offline check returns early with 408, before tipo and adicionar are set;
                // showResult then reports the failure without reading them.
                mensagem = "Erro de conexão, tente novamente.";
                return 408;
            }

            token = params[0];
            cardId = params[1];
            // tipo comes from index 4, after remover and adicionar at 2 and 3, although it is the
            // last query parameter.
            tipo = params[4];
            remover = params[2];
            adicionar = params[3];

            String baseUrl;
            ServerConfig serverConfig = new ServerConfig(activity);
            baseUrl = serverConfig.getBaseUrl();
            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&token=" + token + "&versao=" + versao +"&codcartao=" + cardId + "&remover=" + remover + "&adicionar=" + adicionar + "&tipo=" + tipo;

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

            status = doc.getElementsByTagName("status").item(0).getTextContent();
            mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();
            // Trimming lets surrounding whitespace pass, so a status of " removido\n" still maps
            // to 1.
            if (status.trim().equals("0")){
                resultado = 402;
            } else if (status.trim().equals("removido")){
                resultado = 1;
            } else if (status.trim().equals("adicionado")){
                resultado = 2;
            } else {
                resultado = 0;
            }

        } catch (Exception e){
            // Network errors, parse errors and a missing status or mensagem tag (item(0) is null)
            // all land here as 408, the same code as the offline case, so showResult cannot tell
            // them apart.
            resultado = 408;
        }
        return resultado;
    }
    /**
     * Runs on the UI thread after updateCard; the dialog is dismissed first so it closes even when
     * the screen is already gone and the result is dropped.
     */
    protected void showResult(Integer result){
        if (progressDialog != null){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        // Não mostra o resultado se a atividade tiver sido destruída
        if (activityRef.get() == null || activityRef.get().isFinishing()){
            return;
        }

        if (switchMode){
            // Switch mode changes the Repom block as requested (tipo and adicionar) once the
            // server made the change; a failure puts the switch back and says why.
            if (result != 1 && result != 2){
                // Toggles the switch from its current state to undo the user's flip. The dialog
                // shows the server text, or the fixed fallback when mensagem was never read.
                if (switchCompat != null) switchCompat.setChecked(!switchCompat.isChecked());
                MessageDialog messageDialog = new MessageDialog(activity, "Aviso", mensagem != null ? mensagem : "Erro de conexão, tente novamente.");
                messageDialog.createBuilder();
                messageDialog.getBuilder().setPositiveButton("OK", null);
                messageDialog.show();
            } else if (tipo.equals("1") && adicionar.equals("adicionar")){
                activity.reiniciarCartaoRepom();
            } else {
                activity.removerDadosRepom();
                activity.adicionarCartaoRepom();
            }
        } else {
            // Outside switch mode, 2 ("adicionado") activates the card and 1 ("removido")
            // deactivates it, both by cardId.
            if (result == 2){
                activity.ativarCartao(cardId, imageView, layoutContainer);
            } else if (result == 1) {
                activity.desativarCartao(cardId, imageView, layoutContainer);
            } else {
                // Codes 402, 0 and 408 all replace any server message with this fixed text before
                // the switch is reverted.
                mensagem = "Erro de conexão, tente novamente.";
                activity.reverterSwitch(mensagem, switchCompat, layoutContainer);
            }
        }
    }
}
