/*
 * Loads the registered vehicle of the signed-in account into a Veiculo for the DadosVeiculo
 * screen. onPreExecute shows the progress dialog, or cancels the task if the activity is
 * finishing. doInBackground reads the token from PreferenceStore, requests the data and parses
 * twelve XML tags. While the activity is alive, onPostExecute calls showVehicle on success or
 * showError with the "loadData" tag.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.DadosVeiculo;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.Veiculo;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Task for loading vehicle data
 */
public class VehicleDataTask extends AsyncTask<String, Integer, Integer> {

    private DadosVeiculo vehicleActivity;
    /**
     * Used only for the liveness check; every UI call goes through vehicleActivity.
     */
    private final WeakReference<DadosVeiculo> activityRef;
    private ProgressDialog progressDialog;
    private final String action = "dadosveiculo";
    private final String version = "33";
    /**
     * Stays null on any failure, and onPostExecute checks it alongside the code.
     */
    private Veiculo vehicle;

    public VehicleDataTask(DadosVeiculo activity, ProgressDialog dialog) {
        this.vehicleActivity = activity;
        this.progressDialog = dialog;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        if (!vehicleActivity.isFinishing()) {
            // The same dialog may already be showing, so it is shown only when it is not.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            // Cancelling here makes AsyncTask deliver onCancelled instead of onPostExecute for
            // this run.
            cancel(true);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;

        try {
            // Build URL
            ServerConfig serverConfig = new ServerConfig(vehicleActivity);
            String baseUrl = serverConfig.getBaseUrl();
            String token = new PreferenceStore(vehicleActivity).getValue("token");
            // The stored token goes into the query without URL encoding.
            String urlString = baseUrl + "webservice/android/android.php?action=" + action + "&token=" + token + "&versao=" + version;

            // Build OkHttp request with headers
            RequestFactory requestFactory = new RequestFactory(vehicleActivity, action, version);
            Response response = new OkHttpClient().newCall(requestFactory.buildRequest().url(urlString).build()).execute();

            // Parse XML response
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));
            Document doc = dBuilder.parse(is);

            // Extract data from XML
            String placa = doc.getElementsByTagName("cavalo_placa").item(0).getTextContent();
            String tipo = doc.getElementsByTagName("conjunto_tipoveiculo").item(0).getTextContent();
            String carroceria = doc.getElementsByTagName("conjunto_carroceria").item(0).getTextContent();
            String rastreador = doc.getElementsByTagName("conjunto_rastreador").item(0).getTextContent();
            String marca = doc.getElementsByTagName("cavalo_marca").item(0).getTextContent();
            String modelo = doc.getElementsByTagName("conjunto_modelo").item(0).getTextContent();
            String antt = doc.getElementsByTagName("conjunto_antt").item(0).getTextContent();
            String ano = doc.getElementsByTagName("conjunto_ano").item(0).getTextContent();
            String pais = doc.getElementsByTagName("pais").item(0).getTextContent();
            String registro = doc.getElementsByTagName("cnh").item(0).getTextContent();
            String seguro = doc.getElementsByTagName("seguro").item(0).getTextContent();
            String permissionado = doc.getElementsByTagName("permissionado").item(0).getTextContent();

            // Arguments follow Veiculo's parameter order, in which modelo comes after seguro, not
            // the order the tags are read in.
            vehicle = new Veiculo(placa, tipo, carroceria, rastreador, marca, antt, ano, pais, registro, seguro, modelo,
                    permissionado);

        } catch (IOException | ParserConfigurationException | SAXException | NullPointerException ex) {
            // Both catches set 404, so the result is either 0 or 404.
            erro = 404;
        } catch (Exception e) {
            erro = 404;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            // Shows data only when the code is 0 and a vehicle was built. Every other case shows
            // the fixed error text.
            if (integer == 0 && vehicle != null) {
                vehicleActivity.showVehicle(vehicle);
            } else {
                vehicleActivity.showError("Não conseguimos carregar os dados.", null, "loadData");
            }
        }
    }
}
