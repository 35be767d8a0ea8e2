/*
 * Loads the driver's check-in status. The background step turns seven string parameters into a
 * "checkin_status" query, sends it with OkHttp, parses the XML reply into a StringHolder and
 * returns 202, or 408 on any exception. onPreExecute shows the optional progress dialog.
 * mostrarResultado drops the result if the screen is gone and dismisses the dialog. Then, on 202,
 * it stores contact data in preferences and binds the holder to Checkin; otherwise it shows a
 * connection error. checkinStatus, raio, complemento and preco are the state shared between the
 * two threads.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.garverix.atividades.Checkin;
import br.garverix.atividades.modelo.StringHolder;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.StringReader;
import java.lang.ref.WeakReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CheckinStatusTask extends AsyncTask <String, Void, Integer>{

	private StringHolder checkinStatus;
	private ProgressDialog progressDialog;
	private Checkin checkin;
	private final String acao = "checkin_status";
	String complemento, preco;
	private final String versao = "34";
	/**
	 * Stays 0 when params[3] is null, so the query then carries raio=0.
	 */
	int raio;
	/**
	 * Held weakly only for the liveness check in mostrarResultado; the strong checkin field is
	 * still used for every call on the screen.
	 */
	private final WeakReference<Checkin> activityRef;
	
	@Override
	protected Integer doInBackground(String... params) {

		return executarRequisicaoCheckinStatus(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		
		 mostrarResultado(resultado);
	}
	 
	public CheckinStatusTask(Checkin context, ProgressDialog progress){
		this.checkin = context;
		this.progressDialog = progress;
		activityRef = new WeakReference<Checkin>(context);

	}
	 
	@Override
	  protected void onPreExecute() {

	      if (progressDialog != null) {
			  progressDialog.show();
		  }
	  }

	 
	
	protected Integer executarRequisicaoCheckinStatus(String... params){

		try {
			// params[1] is a state id; a null or "-1" value leaves ufs null, and the concatenation
			// below writes that as the text "null", giving "&ufs=null".
			String ufs = null;
			if (params[1] != null && !params[1].equals("-1") ){
				// Integer.parseInt throws on a non-numeric id, and the catch turns that into 408.
				ufs = new EstadoRepository().getUfsPorId(Integer.parseInt(params[1]));
			}

			// Without params[2], ag is the literal string "null", the same text a null ufs or uf
			// produces in the URL.
			String ag = "null";
			if (params[2] != null){
				ag = params[2];
			}
			if (params[3] != null){
				raio = Integer.parseInt(params[3]);
			}

			String uf = null;
			if (params[6] != null && !params[6].equals("-1")){
				uf = params[6];
			}

			complemento = params[4];
			preco = params[5];

			ServerConfig servidor = new ServerConfig(checkin);

			// No parameter here is URL-encoded, the token in params[0] included, so callers must
			// pass values that are already safe inside a query string.
			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + this.acao
							+ "&versao=" + versao
							+ "&token=" + params[0]
							+ "&pg="
							+ "&ufs=" + ufs
							+ "&ag=" + ag
							+ "&raio=" + raio
							+ "&complemento=" + complemento
							+ "&preco=" + preco
							+ "&uf=" + uf
							+ "&checkinOrigem="
							+ "&formato=json";

			if (AppUtils.isTestMode()) Log.i ("links","CheckinTask: "+url);

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(checkin,acao,versao).buildRequest()
					.url(url)
					.build();
			Response response;
			response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));

			Document doc = dBuilder.parse(is);

			AccessChecker accessChecker = new AccessChecker(doc, checkin);
			accessChecker.checkAccessFromXml();
			
			checkinStatus = new StringHolder();
			
			// Each tag is read through item(0); if any of these sixteen tags is missing, item(0)
			// returns null, and the resulting NullPointerException becomes 408.
			checkinStatus.setLocalizacao(doc.getElementsByTagName("localizacao").item(0).getTextContent());
			checkinStatus.setIdCidade(doc.getElementsByTagName("idcidade").item(0).getTextContent());
			checkinStatus.setExpira(doc.getElementsByTagName("expira").item(0).getTextContent());
			checkinStatus.setKeys(doc.getElementsByTagName("keys").item(0).getTextContent());
			checkinStatus.setStatus(doc.getElementsByTagName("status").item(0).getTextContent());
			checkinStatus.setPlaca(doc.getElementsByTagName("placa").item(0).getTextContent());
			checkinStatus.setPaisProprietario(doc.getElementsByTagName("paisproprietario").item(0).getTextContent());
			checkinStatus.setPaisCheckin(doc.getElementsByTagName("paischeckin").item(0).getTextContent());
			checkinStatus.setCurriculo(doc.getElementsByTagName("curriculo").item(0).getTextContent());
			checkinStatus.setTotalFretes(doc.getElementsByTagName("totalfretes").item(0).getTextContent());
			checkinStatus.setTotalVagas(doc.getElementsByTagName("totalvagas").item(0).getTextContent());
			checkinStatus.setName(doc.getElementsByTagName("name").item(0).getTextContent());
			checkinStatus.setMail(doc.getElementsByTagName("mail").item(0).getTextContent());
			checkinStatus.setPhone(doc.getElementsByTagName("phone").item(0).getTextContent());
			checkinStatus.setLocationCheckin(doc.getElementsByTagName("locationcheckin").item(0).getTextContent());
			checkinStatus.setStatusAtendimento(doc.getElementsByTagName("statusatendimento").item(0).getTextContent());
			if (checkinStatus.getStatus().trim().equals("0")) {
				return 202;
			}

		} catch (Exception e) {
			return 408; //retorno 408 se ocorrer qualquer excecao
		}

		// Every reply that parses to the end yields 202, whatever its status; only an exception
		// leads to the error branch in mostrarResultado.
		return 202;
	}
	

	protected void mostrarResultado (Integer resultado){

		// Runs on the UI thread, possibly after the activity was closed; a collected or finishing
		// activity gets no dialog work or UI updates.
		if (activityRef.get() == null || activityRef.get().isFinishing()) {
			return;
		}
		
		// Dismissing a dialog whose window is already detached can throw; every exception is
		// swallowed, and finally clears the field so the dialog is not touched again.
		try {
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
		} catch (IllegalArgumentException ex) {
		} catch (Exception e) {
		} finally {
			progressDialog = null;
		}

		if (resultado == 202){

			// checkinStatus is non-null here because 202 is returned only after it was built.
			PreferenceStore prefs = new PreferenceStore(checkin);
			prefs.putValue("locationCheckin", checkinStatus.getLocationCheckin());
			prefs.putValue("name", checkinStatus.getName());
			prefs.putValue("mail", checkinStatus.getMail());
			prefs.putValue("phone", checkinStatus.getPhone());

			checkin.bindCheckinData(checkinStatus);
		} else{
			checkin.showConnectionError("Verificando checkin...");
		} 
	}
}
