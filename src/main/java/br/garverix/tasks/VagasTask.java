/*
 * Loads job vacancy data as JSON and shows it in one of three callers: the filter dialog with its
 * search fragment, the aggregation fragment, or the fleet fragment. Each constructor sets the
 * action ("vagasagregamento" for the first two, "vagasconcorridas" for the third) and makes its
 * own listener non-null. showResult tests the listeners in the order fleet, filter, aggregation.
 * loadVagas fills raio, cidade and uf from the params for the filter branch to read later, and
 * stores the parsed CurriculoStatus; the result is 0 on success and 404 on any failure.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.CurriculoStatus;
import br.garverix.curriculo.VagasAgregamentoFragment;
import br.garverix.curriculo.VagasConcorridasFragment;
import br.garverix.dialogs.FilterDialog2;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VagasTask extends AsyncTask<String, Void, Integer>{
    private Activity activity;
    private FilterDialog2 listener;
    private ProgressDialog progressDialog;
    private String raio;
    private String action;
    private final String versao = "35";
    private CurriculoStatus curriculoStatus;
    private String cidade;
    private VagasAgregamentoFragment aggregationListener;
    private VagasConcorridasFragment fleetListener;
    private VagasAgregamentoFragment searchListener;
    private String uf;

    @Override
    protected Integer doInBackground(String... params) {
        return loadVagas(params);
    }

    @Override
    protected void onPostExecute(Integer result){
        showResult(result);
    }

    /**
     * Filter constructor: the activity is passed explicitly, and the result goes to searchListener
     * after listener.dismissLoading.
     */
    public VagasTask(FilterDialog2 listener, ProgressDialog progressDialog, Activity activity, VagasAgregamentoFragment searchListener){
        this.listener = listener;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.action = "vagasagregamento";
        this.searchListener = searchListener;
    }

    public VagasTask(VagasAgregamentoFragment aggregationListener, ProgressDialog progressDialog){
        this.aggregationListener = aggregationListener;
        this.progressDialog = progressDialog;
        // The activity is taken at construction and later used by ServerConfig, RequestFactory and
        // PreferenceStore.
        this.activity = aggregationListener.getActivity();
        this.action = "vagasagregamento";
    }

    public VagasTask(VagasConcorridasFragment fleetListener, ProgressDialog progressDialog){
        this.fleetListener = fleetListener;
        this.progressDialog = progressDialog;
        this.activity = fleetListener.getActivity();
        this.action = "vagasconcorridas";
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        if (progressDialog != null) progressDialog.show();
    }

    /**
     * With params, expects five entries: raio, idCidade, posicaoEstado, cidade, uf; cidade and uf
     * are only used for display. Without params the query carries empty raio, idCidade and
     * posicaoEstado, and cidade and uf stay unset.
     */
    protected Integer loadVagas(String... params){
        String idCidade = "";
        String posicaoEstado = "";
        raio = "";
        int resultado = 404; // Erro de conexão
        try{
            String baseUrl;
            if (params.length > 0){
                // Busca por agregamento
                raio = params[0];
                idCidade = params[1];
                posicaoEstado = params[2];
                cidade = params[3];
                uf = params[4];
            }
            ServerConfig serverConfig = new ServerConfig(activity);
            baseUrl = serverConfig.getBaseUrl();

            // O token fica fora do link registrado no log
            String linkSemToken = baseUrl + "webservice/android/android.php?action=" + action + "&raio=" + raio + "&idCidade=" + idCidade + "&posicaoEstado=" + posicaoEstado +"&versao=" + versao;
            // The token comes from PreferenceStore under "token" and is appended last, after the
            // logged part.
            String linkString = linkSemToken + "&token=" + new PreferenceStore(activity).getValue("token");
            if (AppUtils.isTestMode()) Log.i("links", "VagasTask: " + linkSemToken);

            OkHttpClient client = new OkHttpClient();
            RequestFactory requestFactory = new RequestFactory(activity, action, versao);
            Request request = requestFactory.buildRequest()
                    .url(linkString)
                    .build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String jsonData = response.body().string();

            Gson gson = new Gson();
            curriculoStatus = gson.fromJson(jsonData, CurriculoStatus.class);
            // Set only after Gson returns, so any failure before it keeps 404.
            resultado = 0;

        } catch (Exception e){
            return resultado;
        }
        return resultado;
    }

    protected void showResult(Integer result){
        // AsyncTask's own onPostExecute has an empty body, so this call adds no behavior.
        super.onPostExecute(result);
        try{
            if (fleetListener != null){
                // Deleta o loading
                fleetListener.dismissDialog();
                if (result != 0){
                    // Mostra erro de conexão
                    fleetListener.showErro();
                } else {
                    // Mostra a tela com o status
                    fleetListener.showStatus(curriculoStatus);
                }
            } else if (listener != null) {
                // Chamada vinda do filtro
                listener.dismissLoading();
                if (result != 0){
                    searchListener.showErro();
                } else if (Integer.parseInt(curriculoStatus.getQtdvagas()) <= 0){
                    curriculoStatus.setMensagem("Não possuímos vagas para o filtro selecionado.");
                    searchListener.showSemCurriculo(curriculoStatus);
                } else {
                    String texto;
                    // The label joins the city and the filter UF, e.g. "Campinas" and "SP" give
                    // "Campinas/SP" with the radius; an empty city shows only uf and an empty
                    // radius.
                    if (!cidade.equals("")){
                        texto = cidade + "/" +curriculoStatus.getUfFiltro();
                        searchListener.setContadorText(curriculoStatus.getQtdvagas(), raio, texto);
                    } else{
                        texto = uf;
                        searchListener.setContadorText(curriculoStatus.getQtdvagas(), "", texto);
                    }
                    searchListener.showStatus(curriculoStatus);
                }
            } else if (aggregationListener != null) {
                aggregationListener.dismissDialogs();
                // the filter's unfiltered search hands in its own dialog, which the fragment doesn't know
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (result != 0){
                    // Mostra erro de conexão
                    aggregationListener.showErro();
                } else {
                    // The unfiltered aggregation view shows the count with empty radius and label.
                    aggregationListener.setContadorText(curriculoStatus.getQtdvagas(), "", "");
                    aggregationListener.showStatus(curriculoStatus);
                }
            }
        } catch (Exception e){
            // Oculta a tela de loading e mostra erro de conexão
            if (aggregationListener != null){
                // Exceptions thrown by parsing or by the callbacks land here; the fleet path has
                // no fallback in this block.
                aggregationListener.dismissDialogs();
                aggregationListener.showErro();
            } else if (searchListener != null){
                searchListener.showErro();
            }
        }
    }
}
