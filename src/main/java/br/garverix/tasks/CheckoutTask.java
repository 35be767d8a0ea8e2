/*
 * Checks the vehicle out. The background step sends the token in a "checkout" request and parses
 * the XML reply. It returns 202 when the status is "1", 0 for any other status and 408 on any
 * exception. The progress dialog is shown before the request and dismissed after it. Checkin then
 * either restarts check-in or shows a connection error.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.Checkin;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckoutTask extends AsyncTask <String, Void, Integer>{

	private Checkin checkin;
	private ProgressDialog progressDialog;
	private String status;

	private final String acao = "checkout";
	private final String versao = "32";

	@Override
	protected Integer doInBackground(String... params) {

		return checkout(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		
		mostrarResultado(resultado);
	}
	 
	public CheckoutTask(Checkin context, ProgressDialog progress){
		this.checkin = context;
		this.progressDialog = progress;
	}
	 
	@Override
	  protected void onPreExecute() {
	      
		// The dialog is shown here and dismissed in mostrarResultado without a null check, so the
		// constructor must receive a non-null one.
		progressDialog.show();	     
	  }

	protected Integer checkout(String... params){

		Response response;
		Integer resultado = 0;

		try {
			ServerConfig servidor = new ServerConfig(checkin);

			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&token=" + params[0];

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(checkin,acao,versao).buildRequest()
					.url(url)
					.build();
			response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			org.xml.sax.InputSource is = new org.xml.sax.InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));

			org.w3c.dom.Document doc = dBuilder.parse(is);

			AccessChecker accessChecker = new AccessChecker(doc, checkin);
			accessChecker.checkAccessFromXml();
			
			this.status = doc.getElementsByTagName("status").item(0).getTextContent();
			// A missing status tag throws and becomes 408; a status such as "0" keeps resultado at
			// 0, which mostrarResultado also treats as an error.
			if(status.trim().equals("1")){

				resultado = 202;
			}

		} catch (Exception e) {
			resultado = 408;
		}
		
		return resultado;
	}

	protected void mostrarResultado(Integer resultado) {


		progressDialog.dismiss();

		if (resultado == 202) {
			checkin.restartCheckin();

		}else {
			checkin.showConnectionError("Realizando checkout do seu veículo...");
		}
		
	}
	
}
