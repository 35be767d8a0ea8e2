/*
 * Fetches the current notice for the check-in screen. The background step builds the "avisos" URL
 * from a token, sends it with OkHttp, parses the XML reply and, if codaviso is not blank, builds
 * an Aviso from eleven tags. Failures become numeric codes rather than exceptions. onPostExecute
 * passes the Aviso to Checkin.bindAvisoView only when no error occurred and a notice was found.
 * The sucesso flag and the aviso field carry the background result over to the UI thread.
 */
package br.garverix.tasks;

import android.os.AsyncTask;
import android.util.Log;

import br.garverix.atividades.Checkin;
import br.garverix.avisos.Aviso;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AvisosTask extends AsyncTask <String, Void, Integer>{

	
	/**
	 * Starts true and is cleared only when the reply has a blank codaviso, so mostrarResultado
	 * must check both this flag and a zero code.
	 */
	private boolean sucesso;
	private Checkin context;
	private Aviso aviso;
	private final String acao = "avisos";
	private final String versao = "32";
	
	public AvisosTask(Checkin context){
		this.context = context;
		this.sucesso = true;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		
		return executarRequisicaoAvisos(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		
		mostrarResultado(resultado);
	}
	
	
	protected Integer executarRequisicaoAvisos(String... params){
		
		Response response;
		Integer resultado = 0;
		
		try {

			// params[0] is the token; it is URL-encoded so characters such as '+' or '&' cannot
			// break the query string.
			String token = URLEncoder.encode(params[0], "utf-8");
			ServerConfig servidor = new ServerConfig(context);

			String url = servidor.getBaseUrl() + "webservice/android/android.php?action="+acao+"&token="+token+"&versao="+versao;
			if (AppUtils.isTestMode()) Log.i ("links","AvisosTask: "+url);

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(context,acao,versao).buildRequest()
					.url(url)
					.build();
			response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response.body().string()));
			Document doc = dBuilder.parse(is);

			AccessChecker accessChecker = new AccessChecker(doc, context);
			accessChecker.checkAccessFromXml();
			
			// A missing codaviso tag makes item(0) return null and throws NullPointerException,
			// which is caught below as 407; only a tag that is present but blank clears sucesso.
			if (doc.getElementsByTagName("codaviso").item(0).getTextContent().trim().equals("")){
				this.sucesso = false;
			} else {

				aviso = new Aviso(doc.getElementsByTagName("codaviso").item(0).getTextContent(), 
						doc.getElementsByTagName("titulo").item(0).getTextContent(), 
						doc.getElementsByTagName("descricao").item(0).getTextContent(), 
						doc.getElementsByTagName("botao1").item(0).getTextContent(), 
						doc.getElementsByTagName("botao1_acao").item(0).getTextContent(), 
						doc.getElementsByTagName("botao2").item(0).getTextContent(), 
						doc.getElementsByTagName("botao2_acao").item(0).getTextContent(), 
						doc.getElementsByTagName("imagem").item(0).getTextContent(), 
						doc.getElementsByTagName("background").item(0).getTextContent(), 
						doc.getElementsByTagName("colortextbuttons").item(0).getTextContent(), 
						doc.getElementsByTagName("colortexttitle").item(0).getTextContent()
						);

			}

		} catch (ParserConfigurationException e1) {
			// Each failure maps to its own code: 406 for parser setup, 405 for malformed XML, 407
			// for any runtime error such as a missing tag, and 404 for network or I/O errors; any
			// nonzero code suppresses the notice.
			resultado = 406;
		} catch (SAXException e1) {
			resultado = 405;
		} catch (RuntimeException e) {
			resultado = 407;
		} catch (IOException e) {
			resultado = 404;
		}
		
		
		return resultado;
	}
	
	
	protected void mostrarResultado (Integer resultado){

		// A blank codaviso leaves resultado at 0 but sets sucesso to false, so both conditions are
		// needed to skip the empty notice.
		if (sucesso == true && resultado == 0) {
			context.bindAvisoView(aviso);
		}
		
	}
	
}
