/*
 * Hosts CadastroDocumentosFragment under a toolbar whose up arrow closes the screen. The fragment
 * is added into the flDocumentos container only on a first start, and analytics follow start and
 * stop.
 */
package br.garverix.atividades;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.garverix.R;
import br.garverix.curriculo.CadastroDocumentosFragment;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Fotos dos documentos do curriculo, para alterar depois do cadastro. O fragmento reconhece esta
 * tela pelo getLocalClassName() "atividades.AlterarDocumentos": esconde o botao de avancar e
 * carrega as fotos salvas.
 */
public class AlterarDocumentos extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar and the flDocumentos container referenced below.
        setContentView(R.layout.act_alterar_documentos);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.alterar_documentos_titulo);

        // After a configuration change the fragment manager restores the fragment itself, so
        // adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flDocumentos, new CadastroDocumentosFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                // Up closes the screen rather than opening a parent.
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
        // Analytics session starts here and ends in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
