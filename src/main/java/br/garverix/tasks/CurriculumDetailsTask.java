/*
 * Fetches resume data as JSON on a background thread and fills one of two fragments with it. The
 * constructor used decides the mode: with a VehicleFormFragment the reply is parsed into
 * CurriculoVeiculo and fills that form. Otherwise it is parsed into CurriculoPessoal for
 * CadastroPessoalFragment. tipo only travels in the URL and does not choose the parse. The
 * progress dialog is shown before the request and dismissed after it.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.CurriculoPessoal;
import br.garverix.construtores.CurriculoVeiculo;
import br.garverix.curriculo.CadastroPessoalFragment;
import br.garverix.curriculo.VehicleFormFragment;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads resume data of the given tipo as JSON and hands it to the fragment: personal data to
 * CadastroPessoalFragment, vehicle data (tipo "Veiculo") to VehicleFormFragment.
 */
public class CurriculumDetailsTask extends AsyncTask <String, Void, Integer>{

	private CurriculoPessoal curriculo;
	private CadastroPessoalFragment fragment;
	private CurriculoVeiculo curriculoVeiculo;
	private VehicleFormFragment vehicleFragment;
	private Activity activity;
	private ProgressDialog progressDialog;
	
	private final String acao = "curriculodetalhes";
	private final String versao = "35";
	private String tipo;
	
	@Override
	protected Integer doInBackground(String... params) {
		
		return executarRequisicaoCurriculo(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		
		mostrarResultado (resultado);
	}

	public CurriculumDetailsTask(CadastroPessoalFragment fragment, ProgressDialog progress, String tipo){
		this.fragment = fragment;
		// The activity is captured at construction and later supplies the server config, the
		// stored token and the request factory on the background thread.
		this.activity = this.fragment.getActivity();
		this.progressDialog = progress;
		this.tipo = tipo;
	}

	public CurriculumDetailsTask(VehicleFormFragment vehicleFragment, ProgressDialog progress, String tipo){
		this.vehicleFragment = vehicleFragment;
		this.activity = vehicleFragment.getActivity();
		this.progressDialog = progress;
		this.tipo = tipo;
	}
	 
	@Override
	  protected void onPreExecute() {
	     
		super.onPreExecute();
		progressDialog.show();
		
	  }
	
	protected Integer executarRequisicaoCurriculo(String... params){
		
		String resposta;
		Response response;
		
		try {
			
			ServerConfig servidor = new ServerConfig(activity);

			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
							+ "&tipo=" + tipo
							+ "&versao=" + versao
							+ "&token=" + new PreferenceStore(activity).getValue("token");

			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(activity, acao, versao).buildRequest()
					.url(url)
					.build();
			response = client.newCall(request).execute();
			resposta = response.body().string();

			Gson gson = new Gson();
			
			// Only the field matching the constructor is filled; the other model stays null.
			if (vehicleFragment != null) {
				curriculoVeiculo = gson.fromJson(resposta, CurriculoVeiculo.class);
			} else {
				curriculo = gson.fromJson(resposta, CurriculoPessoal.class);
			}
			
			
			
		} catch (Exception e) {
			// Any failure, including JSON that Gson cannot parse, returns 404 and leaves the model
			// null.
			return 404;
		}
		
		return 0;
	}
	
	protected void mostrarResultado(Integer resultado){
		
		super.onPostExecute(resultado);
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// The result code is not checked here, so after a 404 the fragment receives a null model.
		if (vehicleFragment != null) {
			vehicleFragment.fillForm(curriculoVeiculo);
		} else {
			fragment.preencherDados(curriculo);
		}
    }
	
}
