/*
 * Fetches the freight-map data for one city in the background and builds a Mapas holding the
 * city's position and a list of MapaList points. carregarMapa turns the eight params into query
 * values, parses the XML reply and returns 0 or 404. mostrarResultado always hides the progress,
 * and it shows the map only when loading worked.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.Mapa;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.MapaList;
import br.garverix.construtores.Mapas;
import br.garverix.localizacao.EstadoRepository;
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
 * Loads the freight map of the check-in city: the city's coordinates and one point per origin
 * city with the number of freights that match the same filter as the list.
 */
public class MapaTask extends AsyncTask<String, Void, Integer> {

	private final WeakReference<Mapa> activityRef;
	private Mapa mapa;
	private ProgressDialog progressDialog;
	/**
	 * This stays null on failure, and it is set before the points are parsed, so it is also
	 * checked alongside the code.
	 */
	private Mapas mapas;
	private final String acao = "mapa";
	private final String versao = "33";

	public MapaTask(Mapa mapa, ProgressDialog progress) {
		this.activityRef = new WeakReference<Mapa>(mapa);
		this.mapa = mapa;
		this.progressDialog = progress;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return carregarMapa(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		mostrarResultado(resultado);
	}

	/**
	 * Params: token, raio, codRegiao, agenciamento, complemento, preco, codEstado, checkinOrigem.
	 * Region and state follow FretesTask: null or "-1" sends the text "null".
	 */
	protected Integer carregarMapa(String... params) {
		try {
			String token = URLEncoder.encode(params[0], "utf-8");

			// A null radius becomes "80", while any other value is sent unencoded.
			String raio = "80";
			if (params[1] != null) {
				raio = params[1];
			}

			// A region id such as "3" is parsed and mapped through EstadoRepository. A non-numeric
			// id throws NumberFormatException, and the whole load returns 404.
			String regiao = null;
			if (params[2] != null && !params[2].equals("-1")) {
				regiao = new EstadoRepository().getUfsPorId(Integer.parseInt(params[2]));
			}

			// The state id is passed through as is when it is present and not "-1".
			String estado = null;
			if (params[6] != null && !params[6].equals("-1")) {
				estado = params[6];
			}

			ServerConfig servidor = new ServerConfig(mapa);

			// Only the token is encoded; params[3], params[4], params[5] and params[7] are placed
			// raw, and a null one appears as the text "null".
			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&token=" + token
							+ "&raio=" + raio
							+ "&regiao=" + regiao
							+ "&agenciamento=" + params[3]
							+ "&complemento=" + params[4]
							+ "&preco=" + params[5]
							+ "&estado=" + estado
							+ "&origem=" + params[7];

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(mapa, acao, versao).buildRequest()
					.url(url)
					.build();
			Response response = client.newCall(request).execute();

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));
			Document doc = dBuilder.parse(is);

			new AccessChecker(doc, mapa).checkAccessFromXml();

			// latcidade, lngcidade and lcidade are all required; any missing one throws and gives
			// 404.
			mapas = new Mapas();
			mapas.setLatCidade(doc.getElementsByTagName("latcidade").item(0).getTextContent());
			mapas.setLngCidade(doc.getElementsByTagName("lngcidade").item(0).getTextContent());
			mapas.setLcidade(doc.getElementsByTagName("lcidade").item(0).getTextContent());

			ArrayList<MapaList> pontos = new ArrayList<MapaList>();
			// This matches item elements at any depth; a reply with none gives an empty point
			// list, not a failure.
			NodeList itens = doc.getElementsByTagName("item");
			for (int i = 0; i < itens.getLength(); i++) {
				Element item = (Element) itens.item(i);
				MapaList ponto = new MapaList();
				// The child lookups search only inside this item, and each of the four tags must
				// exist or the whole map fails.
				ponto.setOrigem(item.getElementsByTagName("origem").item(0).getTextContent());
				ponto.setQtd(item.getElementsByTagName("qtd").item(0).getTextContent());
				ponto.setLatitude(item.getElementsByTagName("latitude").item(0).getTextContent());
				ponto.setLongitude(item.getElementsByTagName("longitude").item(0).getTextContent());
				pontos.add(ponto);
			}
			mapas.setMapaList(pontos);

		} catch (Exception e) {
			// Any failure leaves the screen without a map and without an error message.
			return 404;
		}
		return 0;
	}

	protected void mostrarResultado(Integer resultado) {

		// The progress is hidden before the finishing check, so it is closed even when the screen
		// is leaving.
		mapa.hideProgressDialog();

		if (activityRef.get() == null || activityRef.get().isFinishing()) return;

		// When loading fails, this branch is skipped, so only the hidden progress changes on
		// screen.
		if (resultado == 0 && mapas != null) {
			mapa.showCityMap(mapas);
		}
	}
}
