/*
 * Fetches the full record of one company for the DetalhesEmpresas screen. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground requests the details, parses the XML reply, runs
 * AccessChecker and builds a single StringArgs. onPostExecute dismisses progress through the
 * activity and then either shows an error dialog chosen by the result code or calls
 * showCompanyDetails.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.R;
import br.garverix.atividades.DetalhesEmpresas;
import br.garverix.atividades.StringArgs;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Background task for loading company details
 * Fetches company details from the API and parses XML response
 */
public class CompanyDetailsTask extends AsyncTask<String, Integer, Integer> {

    private DetalhesEmpresas activity;
    private ProgressDialog progressDialog;
    /**
     * Built from the first element of each of twenty tags, in the order StringArgs' constructor
     * takes them. The listing task fills the same positions with empty strings where it has no
     * data. Stays null after any failure, but it is then not read because the code is non-zero.
     */
    private StringArgs company;
    private final String action = "empresas_detalhes";
    private final String version = "32";

    public CompanyDetailsTask(DetalhesEmpresas activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
        // Called right after show, so the dialog cannot be dismissed with back while the request
        // runs.
        progressDialog.setCancelable(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;
        try {
            // The vehicle token comes first in params and the company token second, the reverse of
            // their order in the URL. Neither is URL-encoded.
            String tokenVeiculo = params[0];
            String tokenEmpresa = params[1];

            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            String baseUrl = serverConfig.getBaseUrl();
            String urlString = baseUrl + "webservice/android/android.php?action=" + action +
                    "&tokenEmpresa=" + tokenEmpresa + "&tokenVeiculo=" + tokenVeiculo + "&versao=" + version;

            // Build OkHttp request with headers
            RequestFactory requestFactory = new RequestFactory(activity, action, version);
            Response response = new OkHttpClient().newCall(requestFactory.buildRequest().url(urlString).build()).execute();

            // Parse XML response
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));
            // The whole body is read as text, and malformed content surfaces as SAXException and
            // code 405. AccessChecker runs on the document before any field is read. If any of the
            // twenty tags is absent, item(0) returns null and the NullPointerException ends as
            // 407.
            Document doc = dBuilder.parse(is);

            // Check access using AccessChecker utility
            new AccessChecker(doc, activity).checkAccessFromXml();

            // Extract data from XML
            company = new StringArgs(
                    doc.getElementsByTagName("token").item(0).getTextContent(),
                    doc.getElementsByTagName("empresa").item(0).getTextContent(),
                    doc.getElementsByTagName("setor").item(0).getTextContent(),
                    doc.getElementsByTagName("cidade").item(0).getTextContent(),
                    doc.getElementsByTagName("estado").item(0).getTextContent(),
                    doc.getElementsByTagName("site").item(0).getTextContent(),
                    doc.getElementsByTagName("telefone1").item(0).getTextContent(),
                    doc.getElementsByTagName("telefone2").item(0).getTextContent(),
                    doc.getElementsByTagName("celular").item(0).getTextContent(),
                    doc.getElementsByTagName("contato1").item(0).getTextContent(),
                    doc.getElementsByTagName("contato2").item(0).getTextContent(),
                    doc.getElementsByTagName("contato3").item(0).getTextContent(),
                    doc.getElementsByTagName("endereco").item(0).getTextContent(),
                    doc.getElementsByTagName("urlimagemp").item(0).getTextContent(),
                    doc.getElementsByTagName("urlimagemg").item(0).getTextContent(),
                    doc.getElementsByTagName("whatsapp").item(0).getTextContent(),
                    doc.getElementsByTagName("nextel").item(0).getTextContent(),
                    doc.getElementsByTagName("novo_telefone").item(0).getTextContent(),
                    doc.getElementsByTagName("novo_celular").item(0).getTextContent(),
                    doc.getElementsByTagName("novo_whatsapp").item(0).getTextContent()
            );

        } catch (IOException ex) {
            // Codes: 0 success, 404 I/O, 405 malformed XML, 406 parser setup, 407 runtime failure
            // such as a missing tag.
            erro = 404;
        } catch (SAXException e) {
            erro = 405;
        } catch (ParserConfigurationException pce) {
            erro = 406;
        } catch (RuntimeException e) {
            erro = 407;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs for every result and before any dialog, so the progress indicator never stays up
        // behind an error.
        activity.dismissProgress();
        if (result == 404) {
            // Only this branch appends the code. For example, result 404 gives the message
            // followed by " Código: 404/1".
            activity.showErrorDialog(activity.getResources().getString(R.string.msg_semconexao) + " Código: " + result + "/1",
                    result, activity.getResources().getString(R.string.btn_verificar));
        } else if (result == 405) {
            activity.showErrorDialog("Algo de errado aconteceu.", result, activity.getResources().getString(R.string.btn_ok));
        } else if (result == 406) {
            activity.showErrorDialog("Algo de errado aconteceu.", result, activity.getResources().getString(R.string.btn_ok));
        } else if (result == 407) {
            // 407 reuses the no-connection message and verify button, like 404 but without the
            // code suffix.
            activity.showErrorDialog(activity.getResources().getString(R.string.msg_semconexao), result,
                    activity.getResources().getString(R.string.btn_verificar));
        } else {
            activity.showCompanyDetails(company);
        }
    }
}
