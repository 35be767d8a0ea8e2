/*
 * Sends the account token and password to the server's vehicle-removal action and reports a
 * numeric code to ExcluirVeiculo. A progress bar is shown before the request and hidden after it.
 * doInBackground parses the XML reply, runs AccessChecker, and maps the status value to a code
 * that is passed unchanged to handleError.
 */
package br.garverix.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import br.garverix.atividades.ExcluirVeiculo;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Task for deleting a vehicle from the account
 */
public class DeleteVehicleTask extends AsyncTask<String, Integer, Integer> {

    private ExcluirVeiculo activity;
    private ProgressBar progressBar;
    /**
     * Written only on the worker thread and not read anywhere else in the task.
     */
    private String status;
    private final String action = "excluir_veiculo";
    private final String version = "32";

    public DeleteVehicleTask(ExcluirVeiculo activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // 403 is the starting value and also the value for every exception, so any failure before
        // the status is compared reports 403.
        int erro = 403;

        // params[0] is the token and params[1] the password. Both are URL-encoded, so a null entry
        // throws NullPointerException and ends as 403.
        try {
            // URL encode parameters
            String token = URLEncoder.encode(params[0], "utf-8");
            String senha = URLEncoder.encode(params[1], "utf-8");

            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            String baseUrl = serverConfig.getBaseUrl();
            String urlString = baseUrl + "webservice/android/android.php?action=" + action +
                    "&token=" + token +
                    "&senha=" + senha +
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

            // Get status
            status = doc.getElementsByTagName("status").item(0).getTextContent();

            // Status "1" after trimming yields 404, and any other value yields 401. Example: "
            // 1\n" trims to "1" and gives 404. A missing status element makes item(0) null and
            // ends as 403.
            if (status.trim().equals("1")) {
                erro = 404;
            } else {
                erro = 401;
            }

        } catch (IOException | SAXException | ParserConfigurationException | RuntimeException ex) {
            erro = 403;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Hidden before the callback, whatever the code.
        progressBar.setVisibility(View.GONE);
        activity.handleError(integer);
    }
}
