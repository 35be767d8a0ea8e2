/*
 * Asks the server to recover a password for a plate and email pair and shows the answer in a
 * MessageDialog. Both parameters are URL-encoded into a GET query with version "33". The XML reply
 * goes through AccessChecker before status and mensagem are read. onPostExecute dismisses the
 * progress dialog and picks a dialog by status "1", "0" or "2". A null status, left by any failure
 * before it was read, lands in the NullPointerException handler, which shows a generic failure
 * dialog.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.garverix.atividades.RecuperarSenha;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.dialogs.MessageDialog;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PasswordRecoverTask extends AsyncTask<String,Integer,Integer> {

    private final String actionName = "recuperar";
    private final String version = "33";

    private ProgressDialog progress;
    private RecuperarSenha screen;
    private String status;
    private String message;

    public PasswordRecoverTask(RecuperarSenha screen, ProgressDialog progress) {
        this.screen = screen;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Codes: 0 success, 404 I/O failure, 405 malformed XML, 406 parser setup failure, 407
        // runtime exception. In the password change task, 404 means a runtime exception instead.
        int result = 0;

        try {

            // Index 0 is the plate and index 1 the email. Encoding turns characters such as '@'
            // into "%40" so they survive in the query.
            String placa = URLEncoder.encode(params[0], "utf-8");
            String email = URLEncoder.encode(params[1], "utf-8");

            String serverAddress = new ServerConfig(screen).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&placa=" + placa +
                            "&email=" + email +
                            "&versao=" + this.version;

            Request request = new RequestFactory(this.screen, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));

            Document doc = db.parse(is);

            // Runs before status is read. A RuntimeException from it gives 407 and leaves status
            // null.
            new AccessChecker(doc, this.screen).checkAccessFromXml();


            // A missing tag makes item(0) null and ends in 407. If only mensagem is missing,
            // status has already been set.
            this.status = doc.getElementsByTagName("status").item(0).getTextContent();
            this.message = doc.getElementsByTagName("mensagem").item(0).getTextContent();

        } catch (IOException e) {
            result = 404;
        } catch (SAXException e) {
            result = 405;
        } catch (ParserConfigurationException e) {
            result = 406;
        } catch (RuntimeException e) {
            result = 407;
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        // The catch below acts as the failure route. When status is null, this.status.equals
        // throws before any branch runs. A status outside "0", "1" and "2", or a nonzero result
        // with status set, matches no branch and shows nothing after the dismissal.
        try {

            MessageDialog messageDialog;

            progress.dismiss();

            if (this.status.equals("1") && result == 0) {

                messageDialog = new MessageDialog(this.screen, "Aviso", this.message);
                messageDialog.createBuilder();
                // Success path: the only button sends the user to login.
                messageDialog.getBuilder().setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        screen.goToLogin();
                    }
                });
                messageDialog.show();
                messageDialog.setCancelable(false);

            } else if (this.status.equals("0") && result == 0) {

                messageDialog = new MessageDialog(this.screen, "Aviso", this.message);
                messageDialog.createBuilder();
                // Retry path: clears the static email field on RecuperarSenha and focuses it, so
                // the user can type the address again.
                messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecuperarSenha.emailInput.setText("");
                        RecuperarSenha.emailInput.requestFocus();
                    }
                });
                messageDialog.show();
                messageDialog.setCancelable(false);

            } else if (this.status.equals("2") && result == 0) {

                // Informational reply with a plain OK button and no further action.
                messageDialog = new MessageDialog(this.screen, "Aviso", this.message);
                messageDialog.createBuilder();
                messageDialog.getBuilder().setPositiveButton("OK", null);
                messageDialog.show();
                messageDialog.setCancelable(false);

            }

        } catch (NullPointerException e) {

            // Fixed fallback text, shown whenever a NullPointerException escapes the code above,
            // most often from a null status.
            MessageDialog messageDialog = new MessageDialog(this.screen, "Aviso", "Não conseguimos enviar sua senha. Tente novamente mais tarde.");
            messageDialog.createBuilder();
            messageDialog.getBuilder().setPositiveButton("OK", null);
            messageDialog.show();
            messageDialog.setCancelable(false);

        }

    }

}
