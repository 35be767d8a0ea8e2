/*
 * Tells the server to disable a notice shown on the Checkin screen, then hides the notice frame
 * once the server confirms. disableNotice URL-encodes the token, button and notice code, calls the
 * "avisos_desativa" action and hands the parsed XML to AccessChecker. It then stores the status
 * text and returns 0, or a code from 404 to 407 chosen by the exception type. hideOnSuccess reads
 * both the returned code and the stored status on the UI thread.
 */
package br.garverix.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.garverix.atividades.Checkin;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NoticeDisableTask extends AsyncTask<String, Void, Integer>{

    private final String action = "avisos_desativa";
    private final String versao = "32";
    private String status;
    private Checkin checkinActivity;
    private FrameLayout frameContainer;
    private LinearLayout layoutContainer;

    @Override
    protected Integer doInBackground(String... params) {
        return disableNotice(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        hideOnSuccess(result);
    }

    public NoticeDisableTask(Checkin checkinActivity, FrameLayout frameContainer, LinearLayout layoutContainer){
        this.checkinActivity = checkinActivity;
        this.frameContainer = frameContainer;
        this.layoutContainer = layoutContainer;
    }

    /**
     * Params are token, button, notice code. Returns 0 when request and parse finish; status stays
     * null if anything fails before it is read. The codes are 404 for IO, 405 for XML parsing, 406
     * for parser setup and 407 for other runtime errors, such as a missing status tag.
     */
    protected Integer disableNotice(String ... params){
        int resultado = 0;
        try{
            String token = URLEncoder.encode(params[0], "utf-8");
            String botao = URLEncoder.encode(params[1], "utf-8");
            String codAviso = URLEncoder.encode(params[2], "utf-8");

            String baseUrl;
            ServerConfig serverConfig = new ServerConfig(checkinActivity);
            baseUrl = serverConfig.getBaseUrl();
            String linkString = baseUrl + "webservice/android/android.php?action=" + action + "&token=" + token + "&botao=" + botao + "&codaviso=" + codAviso + "&versao=" + versao;
            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(checkinActivity, action, versao);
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

            // The access check runs on the same document before the status is read, so it sees
            // every reply, including ones that later fail at the status lookup.
            AccessChecker accessChecker = new AccessChecker(doc, checkinActivity);
            accessChecker.checkAccessFromXml();

            status = doc.getElementsByTagName("status").item(0).getTextContent();

        } catch (IOException e) {
            // IO Exception
            resultado = 404;
        } catch (SAXException e) {
            // SAX
            resultado = 405;
        } catch (ParserConfigurationException e) {
            // Parser
            resultado = 406;
        } catch (RuntimeException e) {
            // Erro padrão
            resultado = 407;
        }

        return resultado;
    }
    /**
     * Hides only when status is exactly "1", untrimmed, and result is 0; any other status leaves
     * the frame visible. When the task failed before status was set, status.equals throws
     * NullPointerException, which the catch below turns into the toast.
     */
    protected void hideOnSuccess(Integer result){
        try {
            if (status.equals("1") && result == 0) {
                // The frame is hidden 2 s later, posted to the UI thread so the screen keeps
                // running meanwhile.
                frameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } catch (NullPointerException e){
            // On that path the whole notice layout is hidden at once instead of the delayed frame
            // hide.
            Toast.makeText(checkinActivity, "Não conseguimos fazer conexão, tente novamente mais tarde.", Toast.LENGTH_LONG).show();
            layoutContainer.setVisibility(View.GONE);
        }
    }
}
