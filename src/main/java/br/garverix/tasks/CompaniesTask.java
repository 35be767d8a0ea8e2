/*
 * Loads one page of a company listing from the web service and hands it to the Empresas screen.
 * The caller passes seven filter strings to execute. doInBackground builds the query URL, sends it
 * with headers from RequestFactory, parses the XML body, runs AccessChecker on it, and then fills
 * the companies list and total. Every failure is folded into a numeric code. onPostExecute either
 * shows an error dialog for that code or passes the list and total to showResults, but only while
 * the activity is alive.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.garverix.R;
import br.garverix.atividades.Empresas;
import br.garverix.atividades.StringArgs;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Async task for loading companies with filters and pagination
 */
public class CompaniesTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Strong reference used for every call. activityRef below only decides whether onPostExecute
     * may touch the screen.
     */
    private Empresas activity;
    /**
     * Filled on the worker thread in the order the server lists the companies, then read on the
     * main thread in onPostExecute.
     */
    private ArrayList<StringArgs> companies;
    /**
     * Stays null when the total element is empty, and showResults then receives null.
     */
    private String total;
    private ProgressDialog progressDialog;
    private boolean showProgress;
    /**
     * True only for the dialog constructor. It makes onPostExecute call the activity's
     * dismissProgress.
     */
    private boolean usingDialog;
    private final String action = "empresas";
    private final String version = "32";
    private final WeakReference<Empresas> activityRef;

    /**
     * Without a dialog, progressDialog stays null. showProgress is false here, so onPreExecute
     * never dereferences it.
     */
    public CompaniesTask(Empresas activity) {
        this.activity = activity;
        companies = new ArrayList<StringArgs>();
        showProgress = false;
        usingDialog = false;
        activityRef = new WeakReference<>(activity);
    }

    public CompaniesTask(Empresas activity, ProgressDialog progressDialog, boolean showProgress) {
        this.activity = activity;
        companies = new ArrayList<StringArgs>();
        this.progressDialog = progressDialog;
        this.showProgress = showProgress;
        usingDialog = true;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        int erro = 0;
        // Parameter order is city, sector, radius, page, token, keyword, state. A null entry
        // becomes the literal text "null" in the URL. Fewer than seven entries throws
        // ArrayIndexOutOfBoundsException, which is caught as a RuntimeException, so the result is
        // 407.
        try {
            // Parse parameters with null handling
            String CidadeID = params[0] != null ? params[0] : "null";
            String SetorID = params[1] != null ? params[1] : "null";
            String Raio = params[2] != null ? params[2] : "null";
            String Pg = params[3] != null ? params[3] : "null";
            String Token = params[4] != null ? params[4] : "null";
            String Palavra = params[5] != null ? params[5] : "null";
            String EstadoID = params[6] != null ? params[6] : "null";

            // Build URL
            ServerConfig serverConfig = new ServerConfig(activity);
            String WebService = serverConfig.getBaseUrl();
            // Only the keyword is URL-encoded; the other values go into the query as given. An
            // UnsupportedEncodingException from encode is an IOException and gives 404.
            String urlString = WebService + "webservice/android/android.php?action=" + action +
                    "&idCidade=" + CidadeID +
                    "&idSetor=" + SetorID +
                    "&raio=" + Raio +
                    "&pg=" + Pg +
                    "&versao=" + version +
                    "&token=" + Token +
                    "&palavra=" + URLEncoder.encode(Palavra, "utf-8") +
                    "&idEstado=" + EstadoID;

            // Log URL in test mode
            if (AppUtils.isTestMode()) {
                Log.i("links", "EmpresasTask: " + urlString);
            }

            // Build OkHttp request with headers
            RequestFactory requestFactory = new RequestFactory(activity, action, version);
            Response response = new OkHttpClient().newCall(requestFactory.buildRequest().url(urlString).build()).execute();

            // Parse XML response
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));
            // The whole body is read into a string before parsing. AccessChecker then runs on the
            // document before any element is read from it.
            Document doc = dBuilder.parse(is);

            // Check access using AccessChecker utility
            new AccessChecker(doc, activity).checkAccessFromXml();

            // Parse total count
            if (!doc.getElementsByTagName("total").item(0).getTextContent().equals("")) {
                // Reached only when total has text. A document with no total element fails in the
                // test above, because item(0) is null, and that NullPointerException ends as 407.
                total = doc.getElementsByTagName("total").item(0).getTextContent();
            }

            // Parse companies array
            for (int i = 0; i <= doc.getElementsByTagName("token").getLength() - 1; i++) {
                // The number of token elements sets the number of companies, and the i-th element
                // of each other tag is paired with the i-th token. Example: three tokens but two
                // urlimagemp elements make item(2) null on the third pass, giving result 407, and
                // the two companies already added are never shown. Positions with no data are
                // empty strings.
                companies.add(new StringArgs(
                        doc.getElementsByTagName("token").item(i).getTextContent(),
                        doc.getElementsByTagName("empresa").item(i).getTextContent(),
                        doc.getElementsByTagName("setor").item(i).getTextContent(),
                        doc.getElementsByTagName("cidade").item(i).getTextContent(),
                        doc.getElementsByTagName("estado").item(i).getTextContent(),
                        "", "", "", "", "", "", "", "",
                        doc.getElementsByTagName("urlimagemp").item(i).getTextContent(),
                        "", "", "", "", "", ""));
            }

        } catch (IOException ex) {
            // Codes: 0 success, 404 network or I/O, 405 malformed XML, 406 parser setup, 407 any
            // runtime failure such as a missing element.
            erro = 404;
        } catch (SAXException e) {
            erro = 405;
        } catch (ParserConfigurationException e) {
            erro = 406;
        } catch (RuntimeException e) {
            erro = 407;
        }
        return erro;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Skips all UI work once the activity is collected or finishing, so a late result is
        // dropped silently.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            if (usingDialog) {
                activity.dismissProgress();
            }
            // 404 and 407 both show the no-connection message with the verify button. 405 and 406
            // show a generic message with OK.
            if (result == 404) {
                activity.showErrorDialog(activity.getResources().getString(R.string.msg_semconexao), result,
                        activity.getResources().getString(R.string.btn_verificar));
            } else if (result == 405) {
                activity.showErrorDialog("Algo de errado aconteceu.", result, activity.getResources().getString(R.string.btn_ok));
            } else if (result == 406) {
                activity.showErrorDialog("Algo de errado aconteceu.", result, activity.getResources().getString(R.string.btn_ok));
            } else if (result == 407) {
                activity.showErrorDialog(activity.getResources().getString(R.string.msg_semconexao), result,
                        activity.getResources().getString(R.string.btn_verificar));
            } else {
                activity.showResults(companies, total);
            }
        }
    }
}
