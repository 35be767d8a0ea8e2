/*
 * Registers an FCM id with the web service in the background and records it locally on success.
 * doInBackground builds a GET URL from the server base address and the parameters, parses the XML
 * reply and returns the text of its first status element. onPostExecute then stores the id under
 * "tokenFcm" only when that text is "Success" and the save flag is "1".
 */
package br.garverix.fcm;

import android.content.Context;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.preferences.PreferenceStore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegisterTokenTask extends AsyncTask<Void, Void, String> {

    private Context appContext;

    private String registrationId;
    private String token;
    private String saveFlag;

    @Override
    protected String doInBackground(Void... voids) {
        return sendRegistration();
    }

    @Override
    protected void onPostExecute(String s) {
        onRegistrationResult(s);
    }

    /**
     * A blank token means the stored "token" preference is used when the request is sent.
     */
    public RegisterTokenTask(Context context, String registrationId, String token, String saveFlag) {
        this.registrationId = registrationId;
        this.token = token;
        this.saveFlag = saveFlag;
        this.appContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String sendRegistration(Void... arg) {
        String retorno = "";
        try {
            PreferenceStore preferences = new PreferenceStore(appContext);

            // token must be non-null; a null token throws inside the try and yields an empty
            // result.
            if (token.trim().equals("")) {
                token = preferences.getValue("token");
            }

            ServerConfig config = new ServerConfig(appContext);
            String url = config.getBaseUrl() + "webservice/android/android.php?action=registrationid&versao=34&save=" + saveFlag + "&regId=" + registrationId + "&token=" + token + "&versaoapp=119";

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            // DocumentBuilder.parse fetches the URL itself. Any network failure, parse failure or
            // missing status node is caught below and becomes an empty string.
            Document doc = docBuilder.parse(url);
            NodeList nodeList = doc.getElementsByTagName("status");
            Node node = nodeList.item(0);
            retorno = node.getTextContent();

        } catch (Exception e) {
            retorno = "";
        }
        return retorno;
    }

    protected void onRegistrationResult(String sendResult) {
        // An empty result from a failed request never equals "Success", so nothing is saved in
        // that case.
        if (sendResult.equals("Success") && saveFlag.equals("1")) {
            PreferenceStore preferences = new PreferenceStore(appContext);
            preferences.putValue("tokenFcm", registrationId);
        }
    }
}
