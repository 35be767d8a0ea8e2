/*
 * Loads one vacancy by the "idoferta" extra through JobDetailsTask and fills the screen from the
 * VagaDetalhes it gets, keeping that object for the apply button. Applying either runs
 * JobApplyTask or, for a driver whose curriculum field is "2", hands the vacancy id to
 * CadastroCurriculo and closes. One ProgressDialog is shared by both tasks, with its message
 * changed before each run. The error dialogs offer a retry that repeats the same call. A
 * successful application flags both vacancy tabs for reload and moves to AgregamentoResultado.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.construtores.ConcorreVaga;
import br.garverix.construtores.VagaDetalhes;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.JobApplyTask;
import br.garverix.tasks.JobDetailsTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

/**
 * Detalhes de uma vaga de agregamento ("idoferta"), carregados pelo JobDetailsTask, e a
 * candidatura pelo JobApplyTask. Sem curriculo, o motorista vai antes ao CadastroCurriculo, que
 * candidata a vaga no fim (extras "origem" = "VagaDetalhes" e "idOferta").
 */
public class AgregamentoVagaDetalhes extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private String idOferta;
    /**
     * Null until showDetalhes gets a non-null vacancy; candidatar reads it to decide whether a
     * curriculum must be created first.
     */
    private VagaDetalhes detalhes;

    private ImageView logoEmpresa;
    private TextView nomeEmpresa, cidadeEstado, descricao, views, quantidadeConcorre, dataHora,
            veiculo, carroceria, cartao, rastreador, soCnpj, viewsCurriculo, contato, telefone,
            statusMensagem;
    private Button candidatarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agregamento_vaga_detalhes);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vaga_detalhes_titulo);

        logoEmpresa = (ImageView) findViewById(R.id.ivLogoEmpresa);
        nomeEmpresa = (TextView) findViewById(R.id.tvNomeEmpresa);
        cidadeEstado = (TextView) findViewById(R.id.tvCidadeEstado);
        descricao = (TextView) findViewById(R.id.tvDescricao);
        views = (TextView) findViewById(R.id.tvViews);
        quantidadeConcorre = (TextView) findViewById(R.id.tvQuantidadeConcorre);
        dataHora = (TextView) findViewById(R.id.tvDataHora);
        veiculo = (TextView) findViewById(R.id.tvVeiculo);
        carroceria = (TextView) findViewById(R.id.tvCarroceria);
        cartao = (TextView) findViewById(R.id.tvCartao);
        rastreador = (TextView) findViewById(R.id.tvRastreador);
        soCnpj = (TextView) findViewById(R.id.tvSoCnpj);
        viewsCurriculo = (TextView) findViewById(R.id.tvViewsCurriculo);
        contato = (TextView) findViewById(R.id.tvContato);
        telefone = (TextView) findViewById(R.id.tvTelefone);
        statusMensagem = (TextView) findViewById(R.id.tvStatusMensagem);
        candidatarButton = (Button) findViewById(R.id.btnCandidatar);

        candidatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                candidatar();
            }
        });

        // Shared by the load and apply tasks; a touch outside does not close it, though the back
        // key still can.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // The extra key is lower case here, while "idOferta" is the key passed on to
        // CadastroCurriculo.
        idOferta = getIntent().getStringExtra("idoferta");
        carregarDetalhes();
    }

    public void carregarDetalhes() {
        progressDialog.setMessage("Carregando vaga");
        // Also used by the retry button of the load error dialog, which loads the same idOferta
        // again.
        new JobDetailsTask(this, progressDialog).execute(idOferta);
    }

    /**
     * Curriculo "2" (o mesmo valor do curriculostatus das abas) quer dizer que o motorista ainda
     * nao tem curriculo: ele o cadastra, e o cadastro candidata esta vaga no fim.
     */
    public void candidatar() {
        // Example: curriculo "2" opens CadastroCurriculo and finishes, so back from there skips
        // this screen. "1", or a null detalhes (load not finished or failed), runs JobApplyTask
        // directly.
        if (detalhes != null && "2".equals(detalhes.getCurriculo())) {
            Intent intent = new Intent(this, CadastroCurriculo.class);
            intent.putExtra("origem", "VagaDetalhes");
            intent.putExtra("idOferta", idOferta);
            startActivity(intent);
            finish();
        } else {
            progressDialog.setMessage("Enviando candidatura");
            // The task gets the offer id and the action name "candidatar", in that order.
            new JobApplyTask(this, progressDialog).execute(idOferta, "candidatar");
        }
    }

    public void dismissProgress() {
        // Checked so this can run from onDestroy when the dialog was never shown or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showDetalhes(VagaDetalhes vaga) {
        // uma resposta vazia chega aqui como null
        if (vaga == null) {
            showLoadError();
            return;
        }
        detalhes = vaga;

        // Without a logo URL, the image view keeps whatever the layout shows; otherwise Picasso
        // loads into it.
        if (vaga.getLogoempresa() != null && !vaga.getLogoempresa().equals("")) {
            Picasso.with(this).load(vaga.getLogoempresa()).into(logoEmpresa);
        }
        nomeEmpresa.setText(vaga.getNomeempresa());
        cidadeEstado.setText(vaga.getCidadeestado());
        descricao.setText(vaga.getDescription());
        views.setText(vaga.getViews());
        quantidadeConcorre.setText(vaga.getQuantidadeconcorre());
        dataHora.setText(vaga.getDatahora());
        veiculo.setText(vaga.getVeiculo());
        carroceria.setText(vaga.getCarroceria());
        cartao.setText(simNao(vaga.getCartao()));
        // A tracker with a type shows the type; otherwise the flag is shown as Sim/Não. Example:
        // "1" with type "X" shows "X", "1" with "" shows "Sim", and "0" shows "Não".
        if ("1".equals(vaga.getRastreador()) && vaga.getTiporastreador() != null && !vaga.getTiporastreador().equals("")) {
            rastreador.setText(vaga.getTiporastreador());
        } else {
            rastreador.setText(simNao(vaga.getRastreador()));
        }
        soCnpj.setText(simNao(vaga.getSocnpj()));
        viewsCurriculo.setText(vaga.getViewscurriculo());
        contato.setText(vaga.getContato());
        telefone.setText(vaga.getTelefone());

        if (vaga.getStatusmensagem() != null && !vaga.getStatusmensagem().equals("")) {
            statusMensagem.setText(vaga.getStatusmensagem());
            statusMensagem.setVisibility(View.VISIBLE);
        } else {
            // An empty or missing status message removes the row from the layout, not just its
            // text.
            statusMensagem.setVisibility(View.GONE);
        }

        // statusconcorre "1": o motorista ja concorre a esta vaga
        if ("1".equals(vaga.getStatusconcorre())) {
            candidatarButton.setVisibility(View.GONE);
        } else {
            // Any other statusconcorre, null included, shows the button.
            candidatarButton.setVisibility(View.VISIBLE);
        }
    }

    /** "1"/"0" viram Sim/Nao; qualquer outro texto fica como veio. */
    private String simNao(String valor) {
        if ("1".equals(valor)) {
            return "Sim";
        } else if ("0".equals(valor)) {
            return "Não";
        }
        // Example: "1" gives "Sim", "0" gives "Não", "2" stays "2", and null stays null.
        return valor;
    }

    public void showLoadError() {
        // No dialog is opened once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage("Encontramos um erro ao carregar a vaga. Tente novamente.");
        builder.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retries with the same idOferta and the shared progress dialog.
                carregarDetalhes();
            }
        });
        builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Without the vacancy there is nothing to show, so cancel closes the screen.
                finish();
            }
        });
        builder.create().show();
    }

    public void showCandidaturaError() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage("Encontramos um erro ao tentar fazer sua candidatura. Tente novamente.");
        builder.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry goes through candidatar again, so the curriculum check runs once more.
                candidatar();
            }
        });
        builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here cancel keeps the loaded vacancy on screen.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Como CadastroCurriculo.openResultScreen: marca as duas abas para recarregar e mostra a
     * mensagem do servidor.
     */
    public void onCandidaturaResult(ConcorreVaga resultado) {
        if (resultado == null) {
            // A null result is shown as a failed application with a retry, and the flags are not
            // set.
            showCandidaturaError();
            return;
        }

        PreferenceStore prefs = new PreferenceStore(this);
        prefs.putValue("reloadTabVagas", "true");
        // AgregamentoHome reads these in onRestart to reload both tabs.
        prefs.putValue("reloadTabConcorridas", "true");

        Intent intent = new Intent(this, AgregamentoResultado.class);
        intent.putExtra("mensagem", resultado.getMensagem());
        // Any value other than "cadastroDocumentos" gives the candidatura title there.
        intent.putExtra("atividade", "vagaDetalhes");
        startActivity(intent);
        // Finishing here makes OK on the result screen go back past these details.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
        // window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
