/*
 * Dead-end screen whose only state is the session token carried between a failed load and a new
 * attempt. onCreate copies the "token" extra into a field once. The retry button hands that field
 * back to Checkin and finishes, so pressing back afterwards does not return here. Analytics
 * tracking follows the screen's visible lifetime.
 */
package br.garverix.atividades;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import br.garverix.R;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shown when Checkin could not load the check-in status and the user cancelled the retry dialog.
 * "Tentar novamente" reopens Checkin with the token it was given.
 */
public class SemConexao extends AppCompatActivity {

    /**
     * Null when the launching intent had no "token" extra; Checkin then receives a null extra as
     * well.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sem_conexao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        token = getIntent().getStringExtra("token");

        Button btnTentarNovamente = (Button) findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SemConexao.this, Checkin.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so EasyTracker counts only the span in which this
        // screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
