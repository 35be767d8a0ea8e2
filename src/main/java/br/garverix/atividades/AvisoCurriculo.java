/*
 * Shows a notice screen whose single button moves the user on to the CadastroCurriculo form and
 * closes itself. The toolbar's Up arrow only closes the screen, and each start and stop of the
 * screen is reported to EasyTracker.
 */
package br.garverix.atividades;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.garverix.R;

import com.google.analytics.tracking.android.EasyTracker;

public class AvisoCurriculo extends AppCompatActivity{

    private Toolbar toolbar;
    private Button btnResultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aviso_curriculo);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up is enabled here; the matching android.R.id.home press is handled in
        // onOptionsItemSelected, which just finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnResultado = (Button)findViewById(R.id.btnResultadoCurriculo);
        btnResultado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AvisoCurriculo.this, CadastroCurriculo.class);
                startActivity(intent);
                // Finishing takes this notice off the back stack, so leaving the form does not
                // land back on it.
                finish();
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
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
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so EasyTracker sees each period the screen is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
