/*
 * Asks the server to send an SMS code for password recovery and forwards its answer to
 * RecuperarSenha. doInBackground first checks connectivity. It then encodes four values into the
 * URL, parses the XML reply, runs AccessChecker, and keeps the reply's status and mensagem.
 * onPostExecute shows an error dialog for any non-zero code; otherwise it passes the message and
 * the raw status to handleSendResponse.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.RecuperarSenha;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ConnectionChecker;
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
 * Task for sending SMS verification code
 */
public class SmsTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Only message starts as an empty string; status stays null until the reply is parsed. message
     * is also set in the offline case so that onPostExecute can show it.
     */
    private String status, message = "";
    private RecuperarSenha activity;
    private ProgressDialog progressDialog;
    private final String action = "enviasms";
    private final String version = "35";

    public SmsTask(RecuperarSenha activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;
        try {

            // Check internet connection using ConnectionChecker utility
            ConnectionChecker checker = new ConnectionChecker();
            // Runs on the worker thread before anything is encoded. When offline, the method
            // returns 408 at once and no request is sent.
            boolean isOnline = checker.isConnected(activity);
            if (!isOnline) {
                message = "Erro de conexão. Tente novamente.";
                return 408;
            }

            // Parameter order is phone, plate, country, dial code, while the URL lists the plate
            // first.
            String telefone = URLEncoder.encode(params[0], "utf-8");
            String placa = URLEncoder.encode(params[1], "utf-8");
            String pais = URLEncoder.encode(params[2], "utf-8");
            String ddi = URLEncoder.encode(params[3], "utf-8");

            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            // The action name is written into the URL literally rather than taken from the action
            // field, which is still passed to RequestFactory. Changing one does not change the
            // other.
            String urlString = serverConfig.getBaseUrl() + "webservice/android/android.php?action=enviasms&placa=" + placa +
                    "&telefone=" + telefone + "&versao=" + version + "&pais=" + pais + "&ddi=" + ddi;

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

            // Extract status and message
            status = doc.getElementsByTagName("status").item(0).getTextContent();
            // Read last, so a failure in any earlier step leaves message empty.
            message = doc.getElementsByTagName("mensagem").item(0).getTextContent();

        } catch (IOException e) {
            // Codes: 0 success, 401 I/O, 402 malformed XML, 403 parser setup, 404 runtime failure,
            // 408 offline.
            erro = 401;
        } catch (SAXException e) {
            erro = 402;
        } catch (ParserConfigurationException e) {
            erro = 403;
        } catch (RuntimeException e) {
            erro = 404;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer erro) {
        if (erro != 0) {
            // A blank message, as after every exception, is replaced with a generic connection
            // text. The offline case keeps its own text.
            if (message.trim().equals("")) {
                message = "Não conseguimos conectar. Verifique sua conexão.";
            }
            activity.showSmsSendErrorDialog(message);
        } else {
            activity.handleSendResponse(message, status);
        }
    }
}
