/*
 * Sends the new résumé as one GET with ten query values and routes the reply to the
 * VehicleFormFragment. The token is read from PreferenceStore, not passed in. cadastrarCurriculo
 * returns 202, 0, 401 or 404 and leaves the text to show in mensagem. mostrarResultado marks the
 * résumé as created in preferences before moving the form on.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.curriculo.VehicleFormFragment;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cria o curriculo com os dez campos dos passos pessoal e veiculo, nesta ordem: cpf, endereco,
 * nascimento, cnh, rntc, modelo, marca (codmarca), ano, seguro ("1"/"0"), rastreador ("1"/"0").
 * Status "1" leva o cadastro para a pagina das fotos; qualquer outro resultado mostra a mensagem
 * com "Tentar novamente".
 */
public class CreateCurriculoTask extends AsyncTask<String, Void, Integer> {

	private VehicleFormFragment fragment;
	/**
	 * This is captured once in the constructor, so the background step still has a Context after
	 * the fragment detaches.
	 */
	private Activity activity;
	private ProgressDialog progressDialog;
	private String status;
	private String mensagem;

	private final String acao = "cadastracurriculo";
	private final String versao = "35";

	public CreateCurriculoTask(VehicleFormFragment fragment, ProgressDialog progress) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.progressDialog = progress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {

		return cadastrarCurriculo(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {

		mostrarResultado(resultado);
	}

	protected Integer cadastrarCurriculo(String... params) {

		// This stays 0 when the server answers with a status other than 1; the server's mensagem
		// is then shown for a retry.
		int resultado = 0;
		Response response;

		try {
			// The index order must match the list in the class comment. Fewer than ten params
			// throws ArrayIndexOutOfBoundsException, and a null one throws in URLEncoder.encode;
			// both end as 404.
			String cpf = URLEncoder.encode(params[0], "utf-8");
			String endereco = URLEncoder.encode(params[1], "utf-8");
			String nascimento = URLEncoder.encode(params[2], "utf-8");
			String cnh = URLEncoder.encode(params[3], "utf-8");
			String rntc = URLEncoder.encode(params[4], "utf-8");
			String modelo = URLEncoder.encode(params[5], "utf-8");
			String marca = URLEncoder.encode(params[6], "utf-8");
			String ano = URLEncoder.encode(params[7], "utf-8");
			String seguro = URLEncoder.encode(params[8], "utf-8");
			String rastreador = URLEncoder.encode(params[9], "utf-8");

			// The stored token goes into the query without encoding.
			String token = new PreferenceStore(activity).getValue("token");

			ServerConfig servidor = new ServerConfig(activity);

			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&token=" + token
							+ "&cpf=" + cpf
							+ "&endereco=" + endereco
							+ "&nascimento=" + nascimento
							+ "&cnh=" + cnh
							+ "&rntc=" + rntc
							+ "&modelo=" + modelo
							+ "&marca=" + marca
							+ "&ano=" + ano
							+ "&seguro=" + seguro
							+ "&rastreador=" + rastreador;

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(activity, acao, versao).buildRequest()
					.url(url)
					.build();
			response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.xml.sax.InputSource is = new org.xml.sax.InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));

			org.w3c.dom.Document doc = dBuilder.parse(is);

			AccessChecker accessChecker = new AccessChecker(doc, activity);
			accessChecker.checkAccessFromXml();

			// Both tags are required; a missing one leaves item(0) null, and the resulting throw
			// is reported as 404.
			this.status = doc.getElementsByTagName("status").item(0).getTextContent();
			this.mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();

			// The status is trimmed, so " 1 " with whitespace around it also counts as success.
			if (this.status.trim().equals("1")) {
				resultado = 202;
			}

		} catch (IOException e) {
			mensagem = "Não conseguimos enviar seu currículo. Verifique sua conexão com a internet.";
			resultado = 401;
		} catch (Exception e) {
			mensagem = "Encontramos um erro ao criar seu currículo. Tente novamente.";
			resultado = 404;
		}

		return resultado;
	}

	protected void mostrarResultado(Integer resultado) {

		// The dialog is closed first, so it goes away even when the fragment has already left.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// o fragmento ja saiu da tela
		if (fragment.getActivity() == null) {
			return;
		}

		// Only 202 moves the form forward; 0, 401 and 404 all open the retry dialog with mensagem.
		if (resultado == 202) {
			// curriculo criado: o mesmo valor "1" do curriculostatus que as abas de vagas gravam
			new PreferenceStore(activity).putValue("curriculo", "1");
			fragment.goToPageTwo();
		} else {
			fragment.showRetryDialog(mensagem);
		}
	}

}
