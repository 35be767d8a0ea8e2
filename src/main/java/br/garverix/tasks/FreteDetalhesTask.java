/*
 * Fetches a single freight in the background and fills one CargasList for ActivityFreteDetalhes.
 * carregarFrete returns 0 on success, 402 when status is not 1 and 404 on any exception, and
 * mostrarResultado picks the dialog or view from that code. The frete field is only set on the
 * success path, so it is read only when the code is 0.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.CargasList;
import br.garverix.network.RequestFactory;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Loads one freight by its token (params: user token, freight token) for ActivityFreteDetalhes.
 * The answer carries the freight under the same tag names as a row of the freight list.
 */
public class FreteDetalhesTask extends AsyncTask<String, Void, Integer> {

	/**
	 * This is checked after dismissProgress and before the result calls; the calls use the
	 * activity field.
	 */
	private final WeakReference<ActivityFreteDetalhes> activityRef;
	private ActivityFreteDetalhes activity;
	private ProgressDialog progressDialog;
	/**
	 * This stays null unless the reply's status is 1 and parsing finished.
	 */
	private CargasList frete;
	private final String acao = "fretedetalhes";
	private final String versao = "33";

	public FreteDetalhesTask(ActivityFreteDetalhes activity, ProgressDialog progress) {
		this.activityRef = new WeakReference<ActivityFreteDetalhes>(activity);
		this.activity = activity;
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
		return carregarFrete(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		mostrarResultado(resultado);
	}

	protected Integer carregarFrete(String... params) {
		try {
			// Both tokens are URL-encoded before they go into the query.
			String token = URLEncoder.encode(params[0], "utf-8");
			String tokenFrete = URLEncoder.encode(params[1], "utf-8");

			ServerConfig servidor = new ServerConfig(activity);

			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&token=" + token
							+ "&tokenfrete=" + tokenFrete;

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(activity, acao, versao).buildRequest()
					.url(url)
					.build();
			Response response = client.newCall(request).execute();

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));
			Document doc = dBuilder.parse(is);

			new AccessChecker(doc, activity).checkAccessFromXml();

			// Only status is required; a reply without it throws and gives 404 instead of 402.
			String status = doc.getElementsByTagName("status").item(0).getTextContent();
			if (!status.trim().equals("1")) {
				return 402;
			}

			// Every field after this goes through tag, so a reply missing, say, km still gives a
			// freight with km set to "".
			frete = new CargasList("");
			frete.setId(tag(doc, "id"));
			frete.setOrigem(tag(doc, "origem"));
			frete.setDestino(tag(doc, "destino"));
			frete.setCarga(tag(doc, "carga"));
			frete.setEmpresaNome(tag(doc, "empresaNome"));
			frete.setKm(tag(doc, "km"));
			frete.setImagem(tag(doc, "imagem"));
			frete.setPreco(tag(doc, "preco"));
			frete.setTempo(tag(doc, "tempo"));
			frete.setLatlngorigem(tag(doc, "latlngorigem"));
			frete.setLatlngdestino(tag(doc, "latlngdestino"));

		} catch (Exception e) {
			// Network, parse and missing-status failures all give 404, which shows the
			// no-connection text.
			return 404;
		}
		return 0;
	}

	/**
	 * A tag the answer leaves out gives "".
	 */
	private String tag(Document doc, String nome) {
		// getElementsByTagName searches the whole document, so the first match anywhere is used.
		if (doc.getElementsByTagName(nome).getLength() == 0) {
			return "";
		}
		return doc.getElementsByTagName(nome).item(0).getTextContent();
	}

	protected void mostrarResultado(Integer resultado) {

		// The progress is dismissed before the finishing check, so it is closed even when nothing
		// else runs.
		activity.dismissProgress();

		if (activityRef.get() == null || activityRef.get().isFinishing()) return;

		// A result of 0 guarantees that frete was built.
		if (resultado == 0) {
			activity.showFrete(frete);
		} else if (resultado == 402) {
			activity.showErrorDialog("Este frete não está mais disponível.", false);
		} else {
			// 404 is the only other code that reaches this branch, and it gets the string resource
			// plus true, unlike the 402 case.
			activity.showErrorDialog(activity.getResources().getString(br.garverix.R.string.msg_semconexao), true);
		}
	}
}
