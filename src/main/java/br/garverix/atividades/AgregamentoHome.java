/*
 * Sets up the toolbar with an up arrow that closes the screen, then a ViewPager of two fragments
 * held by a TitledPagerAdapter, with the TabLayout taking its tabs from that pager. Each time the
 * activity comes back to the front, it reads two preference flags and asks the adapter to reload
 * the matching tab. Analytics track start and stop.
 */
package br.garverix.atividades;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.garverix.R;
import br.garverix.adapters.TitledPagerAdapter;
import br.garverix.curriculo.VagasAgregamentoFragment;
import br.garverix.curriculo.VagasConcorridasFragment;
import br.garverix.preferences.PreferenceStore;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Vagas de agregamento: duas abas, as vagas abertas (chave "0") e as vagas concorridas
 * (chave "1"). Aberta pelo Checkin com token, placa e pais; as abas leem o token das preferencias.
 */
public class AgregamentoHome extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TitledPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agregamento_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.agregamento_titulo);

        viewPager = (ViewPager) findViewById(R.id.viewPagerAgregamento);
        pagerAdapter = new TitledPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls is the tab order: the open vacancies first, the
        // applied ones second.
        pagerAdapter.addFragment(new VagasAgregamentoFragment(), getString(R.string.agregamento_aba_vagas));
        pagerAdapter.addFragment(new VagasConcorridasFragment(), getString(R.string.agregamento_aba_concorridas));
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after setAdapter, so the tabs are made from the pages and titles already in the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * De volta de uma candidatura ou do cadastro do curriculo, recarrega a aba que ficou marcada
     * para recarregar ("reloadTabVagas" / "reloadTabConcorridas").
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        PreferenceStore prefs = new PreferenceStore(this);
        // The flags are only read here, not set back; AgregamentoResultado and
        // AgregamentoVagaDetalhes set both to "true".
        if (prefs.getValue("reloadTabVagas").equals("true")) {
            pagerAdapter.onResult("0");
        }
        if (prefs.getValue("reloadTabConcorridas").equals("true")) {
            pagerAdapter.onResult("1");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                // Up finishes this activity instead of navigating to a parent, so the user returns
                // to whichever screen opened it.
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
        // The analytics session follows the visible lifetime: started in onStart, stopped in
        // onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
