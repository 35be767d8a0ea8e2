/*
 * Runs one vehicle check-in in the background and sends the outcome back to the Localizacao
 * screen. The constructor captures every request value. onPreExecute shows the dialog, and
 * doInBackground calls checkin, which sends a GET and parses the XML reply into a code: 202, 0 or
 * 408. onPostExecute passes that code to mostrarResultado. Apart from the code, the mensagem field
 * is the only state carried from the background step to the result step.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.Localizacao;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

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
 * Makes the check-in of the vehicle in the chosen city. Status "1" is success (202): the location
 * and the three keys the backend made for this check-in are stored in the preferences (Browser
 * reads them); anything else, or any exception, shows the connection error.
 */
public class CheckinTask extends AsyncTask<String, Void, Integer> {

	private Localizacao localizacao;
	private ProgressDialog progressDialog;
	private String token, cidadeId, destino, checkinOrigem;
	private String mensagem;

	private final String acao = "checkin";
	private final String versao = "34";

	/**
	 * This is only used to see whether the screen was collected or is finishing; the calls
	 * themselves go through the localizacao field.
	 */
	WeakReference<Localizacao> activityRef;

	public CheckinTask(Localizacao localizacao, ProgressDialog progressDialog, String token, String cidadeId, String destino, String checkinOrigem) {
		this.localizacao = localizacao;
		this.progressDialog = progressDialog;
		this.token = token;
		this.cidadeId = cidadeId;
		this.destino = destino;
		this.checkinOrigem = checkinOrigem;
		activityRef = new WeakReference<>(localizacao);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The varargs are ignored, because every request value comes from the constructor.
		return checkin();
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		mostrarResultado(resultado);
	}

	protected Integer checkin() {

		Integer resultado = 0;

		try {
			ServerConfig servidor = new ServerConfig(localizacao);

			// Only destino is URL-encoded; token, cidadeId and checkinOrigem go into the query as
			// given.
			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&token=" + token
							+ "&cidade=" + cidadeId
							+ "&destino=" + URLEncoder.encode(destino, "utf-8")
							+ "&origem=" + checkinOrigem;

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(localizacao, acao, versao).buildRequest()
					.url(url)
					.build();
			Response response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));

			Document doc = dBuilder.parse(is);

			AccessChecker accessChecker = new AccessChecker(doc, localizacao);
			accessChecker.checkAccessFromXml();

			// A reply without a status tag makes item(0) return null, so getTextContent throws and
			// the catch turns that into 408.
			String status = doc.getElementsByTagName("status").item(0).getTextContent();

			if (status.trim().equals("1")) {

				PreferenceStore prefs = new PreferenceStore(localizacao);
				// The four values are written one after another before 202 is set, so a missing
				// later tag leaves the earlier ones stored and still gives 408.
				prefs.putValue("localizacao", doc.getElementsByTagName("localizacao").item(0).getTextContent());
				prefs.putValue("keylistagem", doc.getElementsByTagName("keylistagem").item(0).getTextContent());
				prefs.putValue("keydestalhes", doc.getElementsByTagName("keydestalhes").item(0).getTextContent());
				prefs.putValue("keymapafrete", doc.getElementsByTagName("keymapafrete").item(0).getTextContent());

				resultado = 202;
			} else if (doc.getElementsByTagName("mensagem").getLength() > 0) {
				mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();
			}

		} catch (Exception e) {
			// Network, parse and missing-tag failures all end here, and mensagem stays null, so
			// the fallback text is shown.
			resultado = 408;
		}

		return resultado;
	}

	protected void mostrarResultado(Integer resultado) {

		// If the screen is gone, this returns before the progress is closed or anything is opened.
		if (activityRef.get() == null || activityRef.get().isFinishing()) {
			return;
		}

		localizacao.fecharProgresso();

		if (resultado == 202) {
			localizacao.irParaCargas();
		} else {
			// Both 0 and 408 reach this branch; a null or blank mensagem is replaced, so
			// mostrarErroConexao always gets text.
			if (mensagem == null || mensagem.trim().equals("")) {
				mensagem = "Fazendo checkin de seu veículo...";
			}
			localizacao.mostrarErroConexao(mensagem);
		}
	}
}
