/*
 * Changes the logged-in driver's password with a POST and reports to DadosSenha through a success
 * or an error dialog. doInBackground first checks connectivity, then sends the token in the query
 * and both passwords in a form body, and stores the reply's status and mensagem in fields. The
 * returned code is 0, 404 or 408. onPostExecute needs both code 0 and status 1 before it shows
 * success.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.DadosSenha;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Password change of the logged-in driver: params are token, old password and new password.
 * Status "1" shows the success dialog with the server's message; any other status, or any
 * failure, shows the error dialog.
 */
public class PasswordChangeTask2 extends AsyncTask<String, Integer, Integer> {

    private final String actionName = "alterarsenhalogado";
    private final String version = "34";

    private ProgressDialog progress;
    private DadosSenha screen;
    /**
     * status is only set from a parsed reply; message is set either from the reply or from a fixed
     * failure text, so the dialogs always get text.
     */
    private String status;
    private String message;

    private final WeakReference<DadosSenha> screenRef;

    public PasswordChangeTask2(DadosSenha screen, ProgressDialog progress) {
        this.screen = screen;
        this.progress = progress;
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        int result = 0;

        try {

            // Without a connection, this returns 408 before any request is built, and status stays
            // null.
            if (!new ConnectionChecker().isConnected(screen)) {
                message = "Erro de conexão, tente novamente.";
                return 408;
            }

            // The passwords are encoded here because addEncoded takes values that are already
            // encoded, so FormBody does not encode them a second time.
            String tokenId = URLEncoder.encode(params[0], "utf-8");
            String oldPassword = URLEncoder.encode(params[1], "utf-8");
            String newPassword = URLEncoder.encode(params[2], "utf-8");

            String serverAddress = new ServerConfig(screen).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&versao=" + this.version +
                            "&token=" + tokenId;

            // The passwords go in the POST body, out of the address that servers and proxies log
            RequestBody body = new FormBody.Builder()
                    .addEncoded("senhaatual", oldPassword)
                    .addEncoded("novasenha", newPassword)
                    .build();

            // Adding .post(body) to the builder makes this a POST; the token stays in the query
            // string.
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

            new AccessChecker(doc, this.screen).checkAccessFromXml();

            // status is stored before mensagem is read, so a reply missing mensagem can leave
            // status at 1 while the result becomes 404.
            this.status = doc.getElementsByTagName("status").item(0).getTextContent();
            this.message = doc.getElementsByTagName("mensagem").item(0).getTextContent();

        } catch (Exception e) {
            // This overwrites any message already read, so a failed request always shows this
            // text.
            message = "Não foi possível alterar sua senha. Tente novamente.";
            result = 404;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // The dialog is dismissed before the finishing check, so it never outlives the task.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // If the screen was collected or is finishing, no dialog is opened.
        if (screenRef.get() == null || screenRef.get().isFinishing()) {
            return;
        }

        // Checking result == 0 keeps a stored status of 1 from counting as success when a later
        // step threw.
        if (result == 0 && status != null && status.trim().equals("1")) {
            screen.showSuccessDialog(message);
        } else {
            screen.showErrorDialog(message);
        }
    }
}
