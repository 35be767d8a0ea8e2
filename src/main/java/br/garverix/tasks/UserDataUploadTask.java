package br.garverix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.configuracoes.TelephoneInfo;
import br.garverix.network.RequestFactory;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends the device data and the SIM's phone number for the plate in params[0]. Nothing waits for
 * the answer and failures are dropped.
 */
public class UserDataUploadTask extends AsyncTask<String, Void, Void> {

	private Activity activity;

	private final String acao = "dadosusuario";
	private final String versao = "35";

	public UserDataUploadTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		enviarDados(params);
		// Nothing is posted back to the UI.
		return null;
	}

	protected void enviarDados(String... params) {
		try {
			String telefone = "";
			try {
				// Failures other than SecurityException reach the outer catch, and then nothing is
				// sent.
				telefone = new TelephoneInfo(activity).getPhoneNumber();
			} catch (SecurityException e) {
				// Without READ_PHONE_STATE the number is not readable; the device data still goes.
			}

			ServerConfig servidor = new ServerConfig(activity);

			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&versao=" + versao
							+ "&placa=" + URLEncoder.encode(params[0], "utf-8")
							+ "&telefone=" + URLEncoder.encode(telefone, "utf-8")
							+ "&dispositivo=" + URLEncoder.encode(AppUtils.getDeviceInfo(), "utf-8");

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(activity, acao, versao).buildRequest()
					.url(url)
					.build();
			// Closed right away with the body unread. Closing releases the connection.
			client.newCall(request).execute().close();

		} catch (Exception e) {
		}
	}
}
