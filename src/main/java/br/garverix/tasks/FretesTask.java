/*
 * Loads a page of freight offers as JSON. The background step builds a "fretes" query from nine
 * string parameters, URL-encodes each value, runs the reply through AccessChecker and parses it
 * with Gson into a Fretes object. mostrarResultado closes either the filter dialog or the screen's
 * progress and drops the result if Cargas is gone. It then opens check-in, replaces the list on a
 * first load, or appends to it on a load-more. Fields such as raio, uf and ufs carry the filter
 * values from the background thread to the UI callbacks.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.atividades.Cargas;
import br.garverix.configuracoes.AccessChecker;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.Fretes;
import br.garverix.dialogs.FilterDialog;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.network.RequestFactory;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FretesTask extends AsyncTask <String, Void, Integer>{

	private final WeakReference<Cargas> activityRef;
	/**
	 * Chooses between replacing the list (false) and appending to it (true), both on success and
	 * on failure.
	 */
	private boolean loadMore; 
	private Cargas cargas;
	private Fretes fretes;
	private ProgressDialog mProgressDialog;
	private final String acao = "fretes";
	private final String versao = "33";
	private String uf,ufs,ag,preco,complemento;
	
	FilterDialog filters;
	private String filtro;
	private Activity context;
	int raio = 80;

	@Override
	protected Integer doInBackground(String... params) {
		
		return executarRequisicaoFretes(params);
	}

	@Override
	protected void onPostExecute(Integer resultado) {
		
	     mostrarResultado(resultado);
	}
	
	public FretesTask(FilterDialog filters, Cargas context, ProgressDialog progress, boolean maisFretes, String filtro, int page){

		activityRef = new WeakReference<Cargas>(context);
		this.cargas = context;
		this.mProgressDialog = progress;
		this.loadMore = maisFretes;
		this.filtro = filtro;
		this.page = page;

		this.filters = filters;
		this.context = context;
	}
	
	public FretesTask(Cargas context, ProgressDialog progress, boolean maisFretes){
		
		activityRef = new WeakReference<Cargas>(context);
		this.cargas = context;
		this.mProgressDialog = progress;
		this.loadMore = maisFretes;

		this.context = context;
	}

	 @Override
	  protected void onPreExecute() {
	     super.onPreExecute();

		 if (this.mProgressDialog != null) {
			 mProgressDialog.show();
		 }

	  }

	int page;

	protected Integer executarRequisicaoFretes(String... params){
		try {

			String token = URLEncoder.encode(params[0], "utf-8");
			// params[8] is read first, so passing fewer than nine parameters throws and returns
			// 404 before any request is made.
			String checkinOrigem = params[8];

			/* Montando url */
			String pg = "null";
			if (params[1] != null){
				pg = params[1];
			}

			String ufs = null;
			if (params[2] != null && !params[2].equals("-1") ){
				ufs = new EstadoRepository().getUfsPorId(Integer.parseInt(params[2]));
			}

			String ag = "null";
			if (params[3] != null){
				ag = params[3];
			}

			// Defaults to 80 when params[4] is null; a non-numeric value throws and gives 404.
			if (params[4] != null){
				raio = Integer.parseInt(params[4]);
			} else {
				raio = 80;
			}


			String uf = null;
			if (params[7] != null && !params[7].equals("-1")){
				uf = params[7];
			}

			// These fields keep the raw parameters, not the local values. With params[2] set to
			// "-1", the URL says ufs=null while the field keeps "-1"; any other id is kept as the
			// id, not as the resolved state list.
			this.uf = params[7];
			this.ufs = params[2];
			this.ag = params[3];
			this.preco = params[6];
			this.complemento = params[5];

			ServerConfig servidor = new ServerConfig(cargas);

			// String.valueOf turns a null value into the text "null" before encoding.
			String url =
					servidor.getBaseUrl() + "webservice/android/android.php?action=" + this.acao
							+ "&token=" + token
							+ "&pg=" + URLEncoder.encode(pg, "utf-8")
							+ "&versao=" + versao
							+ "&ufs=" + URLEncoder.encode(String.valueOf(ufs), "utf-8")
							+ "&ag=" + URLEncoder.encode(ag, "utf-8")
							+ "&raio=" + raio
							+ "&complemento=" + URLEncoder.encode(String.valueOf(complemento), "utf-8")
							+ "&preco=" + URLEncoder.encode(String.valueOf(preco), "utf-8")
							+ "&uf=" + URLEncoder.encode(String.valueOf(uf), "utf-8")
							+ "&checkinOrigem=" + URLEncoder.encode(String.valueOf(checkinOrigem), "utf-8")
							+ "&formato=json";


			OkHttpClient client = new OkHttpClient();

			Request request = new RequestFactory(context,acao,versao).buildRequest()
																	.url(url)
																	.build();

			Response response = client.newCall(request).execute();

			String fretesJson = response.body().string();

			// The JSON reply goes to AccessChecker before parsing; no XML document exists here, so
			// null is passed in its place.
			AccessChecker accessChecker = new AccessChecker(null, cargas);
			accessChecker.checkAccessFromJson(fretesJson);

			fretes = new Gson().fromJson(fretesJson, Fretes.class);

		} catch (Exception e) {
			return 404;
		}
		return 0;

	}


	
	protected void mostrarResultado(Integer resultado){


		super.onPostExecute(resultado);

		// The dialog is closed before the liveness check, so it closes even when the result is
		// dropped.
		if (filters != null) filters.dismiss ();
		else cargas.dismissProgress();

		if (activityRef.get() == null || activityRef.get().isFinishing()) return;

		if (resultado != 404){

			// An empty checkin string in the reply takes priority: openCheckin runs instead of
			// showing or appending offers.
			if (fretes != null && fretes.getCheckin().equals("")) {
				cargas.openCheckin();
			} else if (loadMore == false && fretes != null) {

				if (fretes != null && !fretes.getCargasList().equals("")) {
					cargas.onFretesLoaded(fretes, raio, uf, ufs);
				}

			} else {
				if (fretes != null && !fretes.getCargasList().equals("")) {
					cargas.appendFretes(fretes);
				}
			}
		} else {
			if (loadMore == false) {
				// On a failed first load, onFretesLoaded still runs, with fretes null if parsing
				// never happened.
				cargas.onFretesLoaded(fretes, raio, uf, ufs);
			} else {
				cargas.stopReloadAnimation();
			}
		}
			
	}
}
