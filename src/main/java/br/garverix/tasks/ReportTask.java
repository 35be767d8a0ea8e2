/*
 * Sends a user complaint about a freight and vehicle to the server from inside a dialog.
 * onPreExecute swaps the dialog's edit layout for its loading layout. doInBackground submits four
 * encoded values, runs AccessChecker, and reads the status of the XML reply. onPostExecute
 * dismisses the dialog and shows a toast saying whether the complaint went through.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.garverix.R;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Task for sending reports/complaints
 */
public class ReportTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Must contain the editTextDenuncie and carregandoDenuncieEmpresa layouts. Otherwise
     * findViewById returns null and onPreExecute throws on setVisibility.
     */
    private Dialog dialog = null;
    private Activity activity = null;
    private final String action = "denuncie";
    private final String version = "32";

    public ReportTask(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Neither layout is restored later, because onPostExecute dismisses the whole dialog.
        LinearLayout denuncieEdit = (LinearLayout) dialog.findViewById(R.id.editTextDenuncie);
        LinearLayout denuncieLoad = (LinearLayout) dialog.findViewById(R.id.carregandoDenuncieEmpresa);
        denuncieEdit.setVisibility(View.GONE);
        denuncieLoad.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;
        // Parameter order is message, freight token, vehicle token, type. All four are
        // URL-encoded, so free text containing spaces or "&" cannot split the query.
        try {
            // URL encode parameters
            String msg = URLEncoder.encode(params[0], "utf-8");
            String tokenFrete = URLEncoder.encode(params[1], "utf-8");
            String tokenVeiculo = URLEncoder.encode(params[2], "utf-8");
            String tipoMsg = URLEncoder.encode(params[3], "utf-8");

            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            String baseUrl = serverConfig.getBaseUrl();
            String urlString = baseUrl + "webservice/android/android.php?action=" + action +
                    "&msgDenuncia=" + msg +
                    "&tokenFrete=" + tokenFrete +
                    "&tokenVeiculo=" + tokenVeiculo +
                    "&tipo=" + tipoMsg +
                    "&versao=" + version;

            // Build OkHttp request with headers
            RequestFactory requestFactory = new RequestFactory(activity, action, version);
            Response response = new OkHttpClient().newCall(requestFactory.buildRequest().url(urlString).build()).execute();

            // Parse XML response
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));
            Document doc = dBuilder.parse(is);

            // Check access using AccessChecker utility
            new AccessChecker(doc, activity).checkAccessFromXml();

            // Check status from XML
            String status = doc.getElementsByTagName("status").item(0).getTextContent().trim();

            // Success needs the trimmed status to be exactly "1". Any other value gives 1, and so
            // does any exception, including a missing status element.
            if (!status.equals("1")) {
                erro = 1;
            } else {
                erro = 0;
            }

        } catch (Exception e) {
            erro = 1;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        dialog.dismiss();
        // The result only chooses between two fixed toast texts.
        Toast.makeText(activity, integer == 0 ? "Sua reclamação foi enviada" : "Não conseguimos enviar sua reclamação, tente novamente.", Toast.LENGTH_SHORT).show();
    }
}
