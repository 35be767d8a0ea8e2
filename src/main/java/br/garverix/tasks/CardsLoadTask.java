/*
 * Runs one web service call off the main thread and hands the parsed XML data to the screen.
 * doInBackground fetches the reply for the token in params[0], checks access, reads the flags and
 * count, then builds the card list and the optional vehicle card into fields. onPostExecute passes
 * those fields on from the main thread. The result code is 0 on success, 408 without a connection
 * and 404 on any other failure, with the user message kept in mensagem.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.MeusCartoes;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.Cartoes;
import br.garverix.construtores.CartoesVeiculos;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Loads the user's payment cards for MeusCartoes: the card list, the Repom card data when there is
 * one, the "valor"/"alug" flags and the active card count. On success the screen dismisses the
 * progress itself (or leaves it to the Repom balance lookup); on failure it is dismissed here.
 */
public class CardsLoadTask extends AsyncTask<String, Void, Integer> {

    /**
     * Action and version are sent twice: in the URL query and as headers added by RequestFactory.
     */
    private final String action = "cartoes";
    private final String versao = "33";
    private ProgressDialog progressDialog;
    private MeusCartoes activity;
    /**
     * Checked in showResult, so nothing is delivered once the screen is gone or finishing.
     */
    private WeakReference<MeusCartoes> activityRef;
    private ArrayList<Cartoes> cartoes;
    private CartoesVeiculos cartoesVeiculos;
    private String valor;
    private String alug;
    private int qtd;
    private String mensagem;

    public CardsLoadTask(MeusCartoes activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return loadCards(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    /**
     * params[0] must hold the token. A missing or null token throws inside the try and ends as
     * 404.
     */
    protected Integer loadCards(String... params) {
        try {
            ConnectionChecker connectionChecker = new ConnectionChecker();
            // Checked before any network work, so an offline device returns 408 without sending a
            // request.
            if (!connectionChecker.isConnected(activity)) {
                mensagem = "Erro de conexão, tente novamente.";
                return 408;
            }

            // URL-encoded so characters such as '+' or '&' in the token survive the query string.
            String token = URLEncoder.encode(params[0], "utf-8");

            ServerConfig serverConfig = new ServerConfig(activity);
            String linkString = serverConfig.getBaseUrl() + "webservice/android/android.php?action=" + action + "&token=" + token + "&versao=" + versao;

            OkHttpClient client = new OkHttpClient();
            Request request = new RequestFactory(activity, action, versao).buildRequest()
                    .url(linkString)
                    .build();
            Response response = client.newCall(request).execute();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            // The whole body is read into one string before parsing. With OkHttp this also closes
            // the response body.
            inStream.setCharacterStream(new StringReader(response.body().string()));
            Document doc = builder.parse(inStream);

            // Access is checked on the parsed document before any data is read from it.
            new AccessChecker(doc, activity).checkAccessFromXml();

            // These three tags are required. A missing tag makes item(0) null and a non-numeric
            // qtd throws NumberFormatException, and both are caught as 404.
            valor = doc.getElementsByTagName("valor").item(0).getTextContent().trim();
            alug = doc.getElementsByTagName("alug").item(0).getTextContent().trim();
            qtd = Integer.parseInt(doc.getElementsByTagName("qtd").item(0).getTextContent().trim());

            // A fresh list on each run. A reply with no cartao elements gives an empty list, not
            // null.
            cartoes = new ArrayList<Cartoes>();
            NodeList lista = doc.getElementsByTagName("cartao");
            for (int i = 0; i < lista.getLength(); i++) {
                // Each card needs all six child tags. One missing tag throws and fails the whole
                // load with 404 instead of skipping that card.
                Element cartao = (Element) lista.item(i);
                cartoes.add(new Cartoes(
                        texto(cartao, "codcartao"),
                        texto(cartao, "nome"),
                        texto(cartao, "tipo"),
                        texto(cartao, "logo"),
                        texto(cartao, "status"),
                        texto(cartao, "possui")));
            }

            // Only the Repom card comes as a vehicle card; without one the screen gets null.
            NodeList veiculos = doc.getElementsByTagName("cartaoveiculo");
            // Only the first cartaoveiculo is read, and any further ones are ignored.
            if (veiculos.getLength() > 0) {
                Element cartaoVeiculo = (Element) veiculos.item(0);
                cartoesVeiculos = new CartoesVeiculos(
                        texto(cartaoVeiculo, "codcartao"),
                        texto(cartaoVeiculo, "repomdigitos"),
                        texto(cartaoVeiculo, "cpf"));
            }

        } catch (Exception e) {
            mensagem = "Não foi possível carregar seus cartões. Verifique sua conexão e tente novamente.";
            return 404;
        }
        // Reached only when every read above succeeded.
        return 0;
    }

    /**
     * Reads the first descendant with the tag. Unlike valor, alug and qtd, this text is not
     * trimmed.
     */
    private String texto(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    protected void showResult(Integer result) {

        // Não mostra o resultado se a atividade tiver sido destruída
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }

        if (result == 0) {
            // Without a vehicle card no balance lookup follows to dismiss the progress
            if (cartoesVeiculos == null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success with a vehicle card, the dialog is still showing when the screen receives
            // the data.
            activity.exibirCartoes(cartoes, valor, alug, cartoesVeiculos, qtd);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // mensagem was set on the branch that returned the code, so 408 shows the connection
            // message and 404 the load message.
            activity.mostrarAviso(mensagem);
        }
    }
}
