/*
 * Turns the user's resume on or off. If the device is online, the background step sends params[0]
 * as actionCompat in a "curriculoonoff" request and keeps the raw reply text. showResult hides the
 * progress through MeusDados and shows an alert on failure or lost connection, reverting the
 * switch when offline. It then either stores the reply as the "curriculo" preference or, when the
 * reply is "2" or absent, opens resume registration. errorMessage and resposta carry state between
 * the two threads.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;

import br.garverix.atividades.MeusDados;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CurriculumToggleTask extends AsyncTask <String, Void, Integer>{

	private MeusDados meusDados;
	private ProgressDialog progressDialog;

	private final String acao = "curriculoonoff";
	private final String versao = "35";
	private String resposta, actionCompat;
	private SwitchCompat switchCompat;
	/**
	 * Empty means there was no connection problem; showResult compares it against the empty string
	 * and against the exact offline text.
	 */
	private String errorMessage = "";

	WeakReference<MeusDados> activityRef;

	@Override
	protected Integer doInBackground(String... params) {

		return toggleCurriculum(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {

		showResult(resultado);
	}


	public CurriculumToggleTask(MeusDados context, ProgressDialog progressDialog, SwitchCompat switchCompat){
		this.meusDados = context;
		this.progressDialog = progressDialog;
		this.switchCompat = switchCompat;
		activityRef = new WeakReference<>(context);
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.show();
		super.onPreExecute();
	}


	protected Integer toggleCurriculum(String... params){

		Integer resultado = 0;

		try {

			ConnectionChecker connectionChecker = new ConnectionChecker();
			// Offline, no request is made: both errorMessage and 404 are set, so showResult shows
			// the connection message and puts the switch back.
			if(connectionChecker.isConnected(meusDados)) {

				actionCompat = params[0];

				PreferenceStore preferenceStore = new PreferenceStore(meusDados);

				ServerConfig servidor = new ServerConfig(meusDados);

				String url =
						servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
								+ "&versao=" + versao
								+ "&token=" + preferenceStore.getValue("token")
								+ "&actionCompat=" + actionCompat;

				OkHttpClient client = new OkHttpClient();

				Request request = new RequestFactory(meusDados, acao, versao).buildRequest()
																			.url(url)
																			.build();
				Response response = client.newCall(request).execute();
				// The HTTP status is not checked; whatever text comes back is kept and judged in
				// showResult.
				resposta = response.body().string();

			}else{
				errorMessage = "Erro de conexão, tente novamente.";
				resultado = 404;
			}
		}catch (Exception e){
			// A request failure sets 404 but leaves errorMessage empty, so showResult shows the
			// generic message and leaves the switch as it is.
			resultado = 404;
		}

		return resultado;
	}

	protected void showResult (Integer result){

		meusDados.dismissProgress();
		if (result == 404){
			meusDados.showAlert(errorMessage.equals("") ? "Houve algum problema ao atualizar curriculo." : errorMessage);
			// Offline no request was sent, so the switch goes back
			if (!errorMessage.equals("")) meusDados.revertSwitchWithMessage(errorMessage, this.switchCompat);

		}else {

			// Connectivity is checked again; if the link dropped after a successful request, the
			// alert and switch reversal still run, and the reply is still processed below.
			ConnectionChecker connectionChecker = new ConnectionChecker();
			if (!connectionChecker.isConnected(meusDados)) {
				errorMessage = "Erro de conexão, tente novamente.";
			}

			if(errorMessage != null && !errorMessage.equals("")){
				meusDados.showAlert(errorMessage);
			}
			if (errorMessage.equals("Erro de conexão, tente novamente.")){
				meusDados.revertSwitchWithMessage(errorMessage, this.switchCompat);
			}
			// A reply of "1\n" is stored as "1", while "2" or no reply at all sends the user to
			// resume registration.
			if (resposta != null && !resposta.equals("2")){
				new PreferenceStore(meusDados).putValue("curriculo", resposta.trim());

			}else{
				meusDados.goToResumeRegistration(switchCompat);
			}
		}
		super.onPostExecute(result);
	}

}
