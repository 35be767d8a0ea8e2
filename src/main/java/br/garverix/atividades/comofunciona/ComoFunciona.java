/*
 * Static help screen with no data or network access. onCreate only inflates the text layout and
 * sets up a toolbar with an up arrow and a fixed title. The up arrow just finishes the activity,
 * returning to whichever screen opened it. EasyTracker is started in onStart and stopped in
 * onStop.
 */
package br.garverix.atividades.comofunciona;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.garverix.R;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * "How it works": a page of text about the app's parts, opened from Checkin's menu and from
 * Configuracoes.
 */
public class ComoFunciona extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_como_funciona);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.como_funciona_titulo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu ids go to the superclass; this screen adds no menu items of its own.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
