/*
 * Submits a new password and its confirmation for the account identified by a token, then reads
 * the XML reply. The three parameters (token, password, confirmation) are each URL-encoded as
 * UTF-8. Without connectivity it returns 408 early. Otherwise the token and version go in the
 * query, the passwords go as form fields, and the parsed document passes through AccessChecker
 * before status and mensagem are read. onPostExecute sends any nonzero code to
 * showPlateRetryDialog with the message, and zero to showResultDialog with status and message.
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PasswordChangeTask extends AsyncTask<String,Integer,Integer> {

    private final String actionName = "alterarsenha";
    private final String version = "34";

    private ProgressDialog progress;
    private RecuperarSenha screen;
    private String status;
    /**
     * Holds the connection text on the offline path and the server's text on success. It stays
     * null for the exception codes, so the retry dialog receives null in those cases.
     */
    private String message;

    public PasswordChangeTask(RecuperarSenha screen, ProgressDialog progress) {
        this.screen = screen;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Codes: 0 success, 408 offline, 401 I/O failure in the call or body read, 402 malformed
        // XML, 403 parser setup failure, 404 any runtime exception. onPostExecute only tests for
        // nonzero.
        int result = 0;

        try {

            boolean isConnected = new ConnectionChecker().isConnected(screen);

            if (!isConnected) {
                message = "Erro de conexão, tente novamente.";
                return 408;
            }

            // Encoded once here, which is why the form fields below use addEncoded instead of add.
            // For example "a b&c" becomes "a+b%26c".
            String tokenId = URLEncoder.encode(params[0], "utf-8");
            String password = URLEncoder.encode(params[1], "utf-8");
            String confirmation = URLEncoder.encode(params[2], "utf-8");

            String serverAddress = new ServerConfig(screen).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&token=" + tokenId +
                            "&versao=" + this.version;

            // The passwords go in the POST body, out of the address that servers and proxies log
            RequestBody body = new FormBody.Builder()
                    .addEncoded("psenha", password)
                    .addEncoded("ssenha", confirmation)
                    .build();

            Request request = new RequestFactory(this.screen, actionName, version).buildRequest()
                    .url(requestAddress)
                    .post(body)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));

            Document doc = db.parse(is);

            // Runs on the whole document before the fields are read. A RuntimeException thrown
            // from it ends in 404.
            new AccessChecker(doc, this.screen).checkAccessFromXml();


            // item(0) returns null when the tag is absent, so getTextContent throws a
            // NullPointerException, which is caught as a RuntimeException and gives 404.
            this.status = doc.getElementsByTagName("status").item(0).getTextContent();
            this.message = doc.getElementsByTagName("mensagem").item(0).getTextContent();

        } catch (IOException e) {
            result = 401;
        } catch (SAXException e) {
            result = 402;
        } catch (ParserConfigurationException e) {
            result = 403;
        } catch (RuntimeException e) {
            result = 404;
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        if (result != 0) {
            this.screen.showPlateRetryDialog(this.message);
        } else {
            this.screen.showResultDialog(this.status, this.message);
        }

    }

}
