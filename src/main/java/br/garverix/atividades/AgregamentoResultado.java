/*
 * Shows the server message passed in the intent, with a title picked from the "atividade" extra,
 * and closes on OK or the up arrow. Coming from the curriculum signup, it also sets both reload
 * flags that AgregamentoHome reads in onRestart, so the vacancy tabs refresh when that screen
 * comes back.
 */
package br.garverix.atividades;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.preferences.PreferenceStore;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Mostra a mensagem ("mensagem") depois de uma candidatura ou do cadastro do curriculo.
 * "atividade" diz de onde veio: "cadastroDocumentos" quando o curriculo acabou de ser criado.
 */
public class AgregamentoResultado extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView mensagemText;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agregamento_resultado);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String mensagem = getIntent().getStringExtra("mensagem");
        String atividade = getIntent().getStringExtra("atividade");

        // Comparing on the literal keeps a missing "atividade" extra on the candidatura title
        // instead of throwing.
        if ("cadastroDocumentos".equals(atividade)) {
            getSupportActionBar().setTitle(R.string.resultado_titulo_curriculo);

            // o curriculo acabou de ser criado: as abas de vagas recarregam para mostrar o novo status
            PreferenceStore prefs = new PreferenceStore(this);
            prefs.putValue("reloadTabVagas", "true");
            prefs.putValue("reloadTabConcorridas", "true");
        } else {
            getSupportActionBar().setTitle(R.string.resultado_titulo_candidatura);
        }

        mensagemText = (TextView) findViewById(R.id.tvMensagemResultado);
        // A missing "mensagem" extra is null, and TextView shows null as empty text.
        mensagemText.setText(mensagem);

        okButton = (Button) findViewById(R.id.btnResultadoOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AgregamentoVagaDetalhes finishes itself right after starting this screen, so
                // from there OK goes back past the details.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Up does the same as OK.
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
    protected void onStart() {
        super.onStart();
        // The analytics session covers the visible lifetime and is ended in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
