/*
 * Exchanges a stored token for a fresh one and feeds the result into account sync. There is no
 * onPreExecute and no UI. The single parameter is URL-encoded into the query. The XML reply must
 * contain "token" and "placa" elements. onPostExecute acts only when both are non-blank, calling
 * updateCredentials, removeOtherAccounts and syncAccount in that order.
 */
package br.garverix.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.garverix.configuracoes.AccountSync;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TokenRenewTask extends AsyncTask<String,Integer,Integer> {

    private final String actionName = "novotoken";
    private final String version = "33";

    /**
     * First holds the encoded input token, then is overwritten with the server's token. If parsing
     * fails after the encoding, the old encoded value remains, but result stays 404 and
     * onPostExecute ignores it.
     */
    private String token;
    private String plate;

    private Context context;
    private AccountSync callback;

    public TokenRenewTask(AccountSync callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Becomes 0 only after both elements have been read.
        int result = 404;

        try {

            token = URLEncoder.encode(params[0], "utf-8");

            String serverAddress = new ServerConfig(context).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&token=" + token +
                            "&versao=" + this.version;

            Request request = new RequestFactory(this.context, actionName, version).buildRequest()
                    .url(requestAddress)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));

            Document doc = db.parse(is);

            // A missing element makes item(0) null, so getTextContent throws a
            // NullPointerException, which the first catch takes.
            token = doc.getElementsByTagName("token").item(0).getTextContent();
            plate = doc.getElementsByTagName("placa").item(0).getTextContent();

            result = 0;

        } catch (IOException | SAXException | NullPointerException e) {
            // Something happened, do nothing
        } catch (Exception e) {
            // Do nothing here too
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        // Values that trim to empty count as missing. For example a plate of "  " skips the update
        // even when result is 0.
        if (result == 404 || token == null || plate == null || token.trim().equals("") || plate.trim().equals("")) {
            // Missing or empty credentials, nothing to do
        } else if (result == 0) {
            // Everything ok
            this.callback.updateCredentials(this.token, this.plate);
            // Runs only after the new token and plate have been stored through updateCredentials.
            this.callback.removeOtherAccounts();
            this.callback.syncAccount();
        }

    }
}
