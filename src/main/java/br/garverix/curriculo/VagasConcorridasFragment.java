/*
 * Lists the vagas the user has applied to, using ConcorridasAdapter inside the same layout as the
 * agregamento tab, with the header hidden. Searches run through loadConcorridas and a VagasTask
 * that is given this fragment and a ProgressDialog. A search starts from setUserVisibleHint, from
 * onAttach when the hint was already visible, from the error dialog's retry button, and from
 * onResult with key "1". The stored flag "reloadTabConcorridas" forces a reload on the next
 * visibility change and is cleared each time a search starts.
 */
package br.garverix.curriculo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.ConcorridasAdapter;
import br.garverix.adapters.VagaAdapter;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.construtores.CurriculoStatus;
import br.garverix.interfaces.StringCallback;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.VagasTask;

public class VagasConcorridasFragment extends Fragment implements StringCallback {

    private RecyclerView recyclerVagas;
    private LinearLayout avisoSemVagasLayout;
    private LinearLayout btnPreencherLayout;
    private LinearLayout headerLayout;
    private FrameLayout mainFrame;
    private VagasTask buscaTask;
    private ProgressDialog progressDialog;
    private Dialog errorDialog;
    private TextView resultadoText;
    private Button curriculoButton;
    /**
     * Compared in onResult; only "1" reloads this tab.
     */
    private String tabKey = "1";
    /**
     * Set when a search starts from visibility or attach, so the first-visible search runs only
     * once.
     */
    public boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_vagas_agregamento, container, false);

        avisoSemVagasLayout     = (LinearLayout) rootView.findViewById(R.id.llAvisoSemVagas);
        resultadoText           = (TextView) rootView.findViewById(R.id.tvAgregamentoResultado);
        btnPreencherLayout      = (LinearLayout) rootView.findViewById(R.id.llBtnPreencher);
        headerLayout           = (LinearLayout) rootView.findViewById(R.id.header);
        recyclerVagas           = (RecyclerView) rootView.findViewById(R.id.rvVagas);

        // No scroll listener is added here, so the header stays hidden.
        headerLayout.setVisibility(View.GONE);

        avisoSemVagasLayout     = (LinearLayout) rootView.findViewById(R.id.llAvisoSemVagas);

        curriculoButton = (Button) rootView.findViewById(R.id.btnResultadoCurriculo);
        mainFrame = (FrameLayout) rootView.findViewById(R.id.flMain);

        recyclerVagas.setItemAnimator(new DefaultItemAnimator());
        recyclerVagas.setLayoutManager(new LinearLayoutManager(recyclerVagas.getContext()));
        // Adds 18 pixels above the list, since setPadding takes pixels; the other sides are zero.
        recyclerVagas.setPadding(0,18,0,0);

        // Wired once here, unlike the agregamento tab, which sets its curriculum button listener
        // on each result.
        curriculoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CadastroCurriculo.class));
            }
        });

        return rootView;
    }

    public void showStatus(CurriculoStatus response){

        PreferenceStore ps = new PreferenceStore(this.getActivity().getApplicationContext());
        ps.putValue("curriculo", response.getCurriculostatus());

        // An adapter is set before branching, so even the warning branches replace the list's
        // previous contents.
        recyclerVagas.setAdapter(new ConcorridasAdapter(getActivity(), response.getVaga()));

        // Status "0" or "2" always shows the message without a list. Any other status, "1"
        // included, goes on to check the count.
        if(!response.getCurriculostatus().equals("0") && !response.getCurriculostatus().equals("2")) {
            // Only the exact string "0" counts as no results.
            if (response.getQtdvagas().equals("0")) {
                mainFrame.setVisibility(View.GONE);
                avisoSemVagasLayout.setVisibility(View.VISIBLE);
                resultadoText.setText(response.getMensagem());
                btnPreencherLayout.setVisibility(View.GONE);

            } else {
                // The visibility toggles run only when coming from the warning view.
                if (mainFrame.getVisibility() != View.VISIBLE) {
                    mainFrame.setVisibility(View.VISIBLE);
                    avisoSemVagasLayout.setVisibility(View.GONE);
                    btnPreencherLayout.setVisibility(View.GONE);
                }

                // With results, the list shows the applied vagas in their own rows.
                recyclerVagas.setAdapter(new ConcorridasAdapter(getActivity(), response.getVaga()));
            }
        } else {
            mainFrame.setVisibility(View.GONE);
            avisoSemVagasLayout.setVisibility(View.VISIBLE);
            resultadoText.setText(response.getMensagem());
            btnPreencherLayout.setVisibility(View.GONE);

        }
    }

    private void loadConcorridas() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Buscando vagas");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                    dialog.dismiss();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        // Cleared before searching, so a later visibility change does not reload again unless the
        // flag is set back to "true".
        new PreferenceStore(getActivity()).putValue("reloadTabConcorridas", "false");

        // Only one VagasTask runs at a time; a call during a running search does nothing beyond
        // rebuilding the dialog.
        if(buscaTask==null || buscaTask.getStatus()== AsyncTask.Status.FINISHED) {
            buscaTask = new VagasTask(VagasConcorridasFragment.this, progressDialog);
            buscaTask.execute();
        }
    }

    public void showErro(){
        // Unlike the agregamento tab, there is no finishing check; the search only starts once
        // attached, so getActivity() is set when it fails.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Aviso");
        alert.setMessage("Encontramos um erro ao buscar por vaga(s) candidatadas. Tente novamente.");
        alert.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadConcorridas();
            }
        });

        alert.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });

        errorDialog = alert.create();
        errorDialog.show();
    }

    /**
     * Closes only the progress dialog; onDestroy also dismisses the error dialog.
     */
    public void dismissDialog(){
        if (progressDialog!=null){
            if (progressDialog.isShowing() && progressDialog.getWindow()!=null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        PreferenceStore ps = new PreferenceStore(getActivity());
        String reload = ps.getValue("reloadTabConcorridas");

        // setUserVisibleHint can arrive before onAttach; the search then waits for onAttach, as
        // it needs the activity.
        if(((isVisibleToUser && !loaded) || reload.equals("true")) && getActivity() != null) {
            loaded = true;
            loadConcorridas();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A visible hint that came before attach starts its search now.
        if (getUserVisibleHint() && !loaded) {
            loaded = true;
            loadConcorridas();
        }
    }

    @Override
    public void onResult(String results) {
        // Only the key "1" reloads this tab.
        if(results.equals(tabKey)) {
            loadConcorridas();
        }
    }
}
