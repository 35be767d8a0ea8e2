/*
 * Shows a list of vagas fetched by VagasTask, with a header that slides away on scroll and a
 * filter dialog. A search starts from onAttach, from setUserVisibleHint, from the error dialog's
 * retry button, and from onResult when the string matches this tab's key "0". Every path goes
 * through loadVagas. loadVagas builds a ProgressDialog and clears the stored reload flag, then
 * either hands off to the filter dialog or runs a new VagasTask that is given this fragment and
 * the dialog. showStatus, showSemCurriculo and showErro are the public entry points that render an
 * outcome, and onDestroy dismisses any dialogs still open.
 */
package br.garverix.curriculo;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.VagaAdapter;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.construtores.CurriculoStatus;
import br.garverix.dialogs.FilterDialog2;
import br.garverix.interfaces.StringCallback;
import br.garverix.listener.RecyclerScrollListener;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.VagasTask;

public class VagasAgregamentoFragment extends Fragment implements StringCallback {

    private RecyclerView recyclerVagas;
    private LinearLayout avisoSemVagasLayout;
    private LinearLayout btnPreencherLayout;
    private LinearLayout headerLayout;
    private TextView filtroText;
    private TextView carregandoText;
    private FrameLayout mainFrame;
    private Context context;
    private VagasTask buscaTask;
    private ProgressDialog progressDialog;
    private Dialog errorDialog;
    private TextView resultadoText;
    private Button curriculoButton;
    /**
     * Compared against the string passed to onResult; only "0" reloads this tab.
     */
    private String tabKey = "0";
    /**
     * Set to true whenever a search is started from onAttach or setUserVisibleHint, so that
     * becoming visible does not start the search a second time.
     */
    public boolean loaded = false;
    /**
     * Set in onAttach and never cleared; setUserVisibleHint will not search before it is true.
     */
    private boolean attached = false;
    private Button filtroButton;
    private VagaAdapter vagasAdapter;
    private VagaAdapter vagasAdapterCache;
    /**
     * Built lazily on the first tap of the filter text and then reused. While it is non-null,
     * loadVagas delegates to it instead of creating a VagasTask, and resetFiltro sets it back to
     * null.
     */
    private FilterDialog2 filtroHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_vagas_agregamento, container, false);
        bindViews(rootView);

        headerLayout.setVisibility(View.VISIBLE);

        recyclerVagas.setItemAnimator(new DefaultItemAnimator());
        recyclerVagas.setLayoutManager(new LinearLayoutManager(recyclerVagas.getContext()));

        // The header animations use View.animate(), so the scroll listener is only added when the
        // API level is strictly above HONEYCOMB_MR2, that is API 14 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            recyclerVagas.addOnScrollListener(new RecyclerScrollListener() {
                @Override
                public void onHide() {
                    hideHeader();
                }

                @Override
                public void onShow() {
                    showHeader();
                }
            });
        }

        filtroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and set up only once; later taps show the same instance
                // again.
                if(filtroHelper == null) {
                    filtroHelper = new FilterDialog2(getActivity(), VagasAgregamentoFragment.this);
                    filtroHelper.build();
                    filtroHelper.setupViews();
                }

                filtroHelper.show();
            }
        });

        return rootView;
    }

    public void resetFiltro() {
        filtroHelper = null;
    }

    public void bindViews(View rootView){
        avisoSemVagasLayout     = (LinearLayout) rootView.findViewById(R.id.llAvisoSemVagas);
        btnPreencherLayout      = (LinearLayout) rootView.findViewById(R.id.llBtnPreencher);
        headerLayout           = (LinearLayout) rootView.findViewById(R.id.header);
        resultadoText           = (TextView) rootView.findViewById(R.id.tvAgregamentoResultado);
        curriculoButton         = (Button) rootView.findViewById(R.id.btnResultadoCurriculo);
        recyclerVagas           = (RecyclerView) rootView.findViewById(R.id.rvVagas);
        filtroText              = (TextView) rootView.findViewById(R.id.tvFiltro);
        mainFrame               = (FrameLayout) rootView.findViewById(R.id.flMain);
        carregandoText          = (TextView) rootView.findViewById(R.id.tvCarregando);
        filtroButton            = (Button) rootView.findViewById(R.id.btnResultadoFiltro);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void hideHeader() {
        // Moves the header up by its own height so it leaves the screen completely; a header 120
        // px tall goes to translationY -120.
        headerLayout.animate().translationY(-headerLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showHeader() {
        // Brings the header back to its laid-out position, decelerating as it arrives.
        headerLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Stores the curriculum status under "curriculo" and wires the curriculum button. It then
     * chooses between the no-vagas warning and the list, using the count string.
     */
    public void showStatus(CurriculoStatus response){

        PreferenceStore ps = new PreferenceStore(getContext());
        ps.putValue("curriculo", response.getCurriculostatus());

        curriculoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CadastroCurriculo.class));
            }
        });

        // Filled only from the first response that reaches this method; later calls keep the same
        // cache.
        if(vagasAdapterCache == null) {
            vagasAdapterCache = new VagaAdapter(getActivity(), response.getVaga());
        }
        // A new adapter is built on every call, even when the empty branch below never attaches
        // it.
        vagasAdapter = new VagaAdapter(getActivity(), response.getVaga());

        // The count is compared as a string, so only exactly "0" counts as empty; "00" or " 0"
        // would fall through to the list branch.
        if (response.getQtdvagas().equals("0")) {
            mainFrame.setVisibility(View.GONE);
            avisoSemVagasLayout.setVisibility(View.VISIBLE);
            curriculoButton.setVisibility(View.VISIBLE);
            filtroButton.setVisibility(View.GONE);
            resultadoText.setText(response.getMensagem());

            // With status "1" the fill-in-curriculum row is hidden; other statuses leave its
            // visibility unchanged.
            if(response.getCurriculostatus().equals("1")){
                btnPreencherLayout.setVisibility(View.GONE);
            }
        } else {
            // The visibility toggles run only when switching from the warning view; a repeated
            // non-empty result just swaps the adapter.
            if (mainFrame.getVisibility() != View.VISIBLE) {
                mainFrame.setVisibility(View.VISIBLE);
                avisoSemVagasLayout.setVisibility(View.GONE);
                curriculoButton.setVisibility(View.GONE);
                filtroButton.setVisibility(View.GONE);
            }
            recyclerVagas.setAdapter(vagasAdapter);
        }
    }

    /**
     * qtd must be non-null, because equals is always called on it. For example "12", "50" and
     * "Campinas" give "12 vaga(s) há 50km de Campinas". If qtd or raio is empty, a non-empty city
     * gives the "em" form; otherwise the generic text is used.
     */
    public void setContadorText(String qtd, String raio, String nomeCidade) {
        if(!qtd.equals("") && !raio.equals("")) {
            carregandoText.setText(qtd + " vaga(s) há " + raio + "km de " + nomeCidade);
        } else if(!nomeCidade.equals("")){
            carregandoText.setText(qtd + " vaga(s) em " + nomeCidade);
        } else {
            carregandoText.setText(qtd +  " vaga(s) de agregamento");
        }
    }

    /**
     * Shows the warning with the filter button in place of the curriculum button. Tapping the
     * filter button resets filters only if a filter dialog exists; otherwise it does nothing.
     */
    public void showSemCurriculo(CurriculoStatus response) {
        mainFrame.setVisibility(View.GONE);
        avisoSemVagasLayout.setVisibility(View.VISIBLE);
        curriculoButton.setVisibility(View.GONE);
        filtroButton.setVisibility(View.VISIBLE);
        resultadoText.setText(response.getMensagem());

        filtroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filtroHelper != null) {
                    filtroHelper.resetFilters();
                }
            }
        });
    }

    public void loadVagas() {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Buscando vagas");
        progressDialog.setCanceledOnTouchOutside(false);

        // Back closes the progress dialog and finishes the host activity. The isCanceled check
        // ignores key events that were cancelled.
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

        // Cleared before the search, so setUserVisibleHint does not reload again unless something
        // sets the flag back to "true".
        new PreferenceStore(getContext()).putValue("reloadTabVagas", "false");

        // A call made while the previous task is still running starts nothing, although the
        // progress dialog and flag above were already reset.
        if(buscaTask==null || buscaTask.getStatus()== AsyncTask.Status.FINISHED) {
            if(filtroHelper != null) {
                // With a filter dialog present, buscaTask is not replaced here.
                filtroHelper.applyFilters();
            } else {
                buscaTask = new VagasTask(VagasAgregamentoFragment.this, progressDialog);
                buscaTask.execute();
            }
        }


    }

    /**
     * The progress dialog is dismissed only while it is showing and still has a window. The error
     * dialog is dismissed whenever one was ever created.
     */
    public void dismissDialogs(){
        if (progressDialog!=null){
            if (progressDialog.isShowing() && progressDialog.getWindow()!=null)
                progressDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    public void showErro() {
        // context is set in onAttach. The check avoids building a dialog before attachment or over
        // an activity that is already finishing.
        if(context != null && !getActivity().isFinishing()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Aviso");
            alert.setMessage("Encontramos um erro ao buscar por vaga(s). Tente novamente.");
            alert.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry goes back through loadVagas, which rebuilds the progress dialog.
                    loadVagas();
                }
            });

            alert.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling an error closes the whole host activity, not just this tab.
                    getActivity().finish();
                }
            });

            errorDialog = alert.create();
            errorDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialogs();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        PreferenceStore ps = new PreferenceStore(getContext());
        String reload = ps.getValue("reloadTabVagas");

        // onAttach sets both attached and loaded. After attachment, only a "true" reload flag, or
        // loaded being reset from outside, can start a search here.
        if((isVisibleToUser && !loaded) || reload.equals("true")) {
            if (attached) {
                loaded = true;
                loadVagas();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        attached = true;
        loaded = true;
        // Searches as soon as the fragment is attached, whether or not it is visible.
        loadVagas();
    }

    @Override
    public void onResult(String results) {
        // Only the key "0" reloads this tab; other keys are ignored.
        if (results.equals(tabKey)) {
            loadVagas();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
