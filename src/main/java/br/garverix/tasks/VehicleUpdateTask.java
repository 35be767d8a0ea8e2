/*
 * Saves the vehicle data through the server's "alterarveiculo" action and reports the outcome on
 * the DadosVeiculo screen. saveVehicleData takes twelve params, URL-encodes all but the token,
 * runs the request and stores status and msg from the XML reply. showResult dismisses the progress
 * dialog and, while the screen is alive, shows success or error with those values. The result is
 * only 0 or 404.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.DadosVeiculo;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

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

public class VehicleUpdateTask extends AsyncTask<String, Void, Integer>{

    private ProgressDialog progressDialog;
    private String status;
    private String msg;
    private DadosVeiculo dadosVeiculoActivity;
    private final String action = "alterarveiculo";
    /**
     * Checked only to skip dialogs on a gone or finishing screen; the calls use the strong field.
     */
    private final WeakReference<DadosVeiculo> activityRef;
    private final String versao = "33";

    @Override
    protected Integer doInBackground(String... params) {
        return saveVehicleData(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    public VehicleUpdateTask(DadosVeiculo dadosVeiculoActivity, ProgressDialog progressDialog){
        this.dadosVeiculoActivity = dadosVeiculoActivity;
        this.progressDialog = progressDialog;
        activityRef = new WeakReference<>(dadosVeiculoActivity);
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    /**
     * Params are token, tipoVeiculo, carroceria, rastreador, marca, ano, antt, cnh, seguro,
     * modelo, permissionado, filtroFretes; the token goes into the URL as given. Fewer than twelve
     * entries throw and yield 404.
     */
    protected Integer saveVehicleData(String ... params){
        int resultado = 0; // Retornar 404 (erro de conexão) em caso de erro
        try {
            String token = params[0];
            String tipoVeiculo = URLEncoder.encode(params[1], "utf-8");
            String carroceria = URLEncoder.encode(params[2], "utf-8");
            String rastreador = URLEncoder.encode(params[3], "utf-8");
            String marca = URLEncoder.encode(params[4], "utf-8");
            String ano = URLEncoder.encode(params[5], "utf-8");
            String antt = URLEncoder.encode(params[6], "utf-8");
            String cnh = URLEncoder.encode(params[7], "utf-8");
            String seguro = URLEncoder.encode(params[8], "utf-8");
            String modelo = URLEncoder.encode(params[9], "utf-8");
            String permissionado = URLEncoder.encode(params[10], "utf-8");
            String filtroFretes = URLEncoder.encode(params[11], "utf-8");

            String baseUrl;
            ServerConfig serverConfig = new ServerConfig(dadosVeiculoActivity);
            baseUrl = serverConfig.getBaseUrl();
            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&token=" + token + "&versao=" + versao + "&tipoveiculo=" + tipoVeiculo + "&carroceria=" + carroceria + "&rastreador=" + rastreador + "&marca=" + marca + "&ano=" + ano + "&antt=" + antt + "&cnh=" + cnh + "&seguro=" + seguro + "&modelo=" + modelo + "&permissionado=" + permissionado + "&filtroFretes=" + filtroFretes;
            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(dadosVeiculoActivity, action, versao);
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

            // Result stays 0 whatever the status says; the screen interprets status and msg.
            status = doc.getElementsByTagName("status").item(0).getTextContent();
            msg = doc.getElementsByTagName("msg").item(0).getTextContent();
        } catch (Exception e){
            // Network, parse and missing-tag failures all collapse to 404, leaving status and msg
            // as far as they were read.
            resultado = 404;
        }
        return resultado;
    }

    protected void showResult(Integer result){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // When the screen is gone the result is dropped, after the dialog was already dismissed.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            if (result == 0) {
                dadosVeiculoActivity.showSuccess(status, msg);
            } else {
                // Mostra o resultado do erro
                if (msg == null) {
                    msg = "Erro ao salvar os dados do seu veículo.";
                }
                dadosVeiculoActivity.showError(msg, status, "saveData");
            }
        }
    }

}
