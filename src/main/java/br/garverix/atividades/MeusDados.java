/*
 * Hub for the driver's own data: each row starts a sub-screen with the token, and DadosContato
 * also gets the country. The résumé switch starts from the "curriculo" extra, and only a change
 * made by the user sends CurriculumToggleTask. Every change made by code goes through setSwitch,
 * whose ignorarSwitch flag keeps the listener quiet. revertSwitchWithMessage and
 * goToResumeRegistration take the switch back after a failed or impossible change. Back and up
 * both go through voltarCheckin, which starts Checkin with the token and plate and closes this
 * screen.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.garverix.R;
import br.garverix.dialogs.MessageDialog;
import br.garverix.tasks.CurriculumToggleTask;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * "Meus dados": entries to the personal, contact, vehicle and password screens and to the résumé
 * documents, plus the switch that turns the résumé on ("ativar") or off ("desativar") through
 * CurriculumToggleTask. Opened from Checkin (which finishes), so going back reopens Checkin.
 */
public class MeusDados extends AppCompatActivity {

    /**
     * Session token passed to every sub-screen except the documents one, and back to Checkin.
     */
    private String token;
    /**
     * Kept only to hand back to Checkin.
     */
    private String placa;
    /**
     * Decides whether the résumé and documents rows show, and is passed to DadosContato.
     */
    private String pais;
    /**
     * "1" means the résumé is active; any other value, including null, starts the switch off.
     */
    private String curriculo;
    private SwitchCompat switchCurriculo;
    private ProgressDialog progressDialog;
    /**
     * Set while the switch is changed by code, so the listener does not send it to the server.
     */
    private boolean ignorarSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meus_dados);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        placa = intent.getStringExtra("placa");
        pais = intent.getStringExtra("pais");
        curriculo = intent.getStringExtra("curriculo");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Atualizando curriculo...");
        // Not cancelable while the toggle request runs.
        progressDialog.setCancelable(false);

        findViewById(R.id.llDadosPessoais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MeusDados.this, DadosPessoais.class);
                i.putExtra("token", token);
                startActivity(i);
            }
        });

        findViewById(R.id.llDadosContato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MeusDados.this, DadosContato.class);
                i.putExtra("token", token);
                i.putExtra("pais", pais);
                startActivity(i);
            }
        });

        findViewById(R.id.llDadosVeiculo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MeusDados.this, DadosVeiculo.class);
                i.putExtra("token", token);
                startActivity(i);
            }
        });

        findViewById(R.id.llDadosSenha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MeusDados.this, DadosSenha.class);
                i.putExtra("token", token);
                startActivity(i);
            }
        });

        findViewById(R.id.llDocumentos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The documents screen gets no extras.
                startActivity(new Intent(MeusDados.this, AlterarDocumentos.class));
            }
        });

        switchCurriculo = (SwitchCompat) findViewById(R.id.swCurriculo);
        // Set before the listener is attached, so this initial state never sends a request.
        setSwitch(switchCurriculo, "1".equals(curriculo));
        switchCurriculo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ignorarSwitch) {
                    // The switch itself is handed to the task; it is the same object that the
                    // revert callbacks below take back.
                    new CurriculumToggleTask(MeusDados.this, progressDialog, switchCurriculo).execute(isChecked ? "ativar" : "desativar");
                }
            }
        });

        // The résumé and its documents belong to the aggregation offers, shown only to Brazilian
        // vehicles (as Checkin does with "Agregar").
        if (pais == null || !pais.equals("brasileiro")) {
            findViewById(R.id.llCurriculo).setVisibility(View.GONE);
            findViewById(R.id.llDocumentos).setVisibility(View.GONE);
        }
    }

    /**
     * setChecked calls the listener at once when the state changes, so the flag is raised exactly
     * while that call runs; a call with the current state changes nothing.
     */
    private void setSwitch(SwitchCompat switchCompat, boolean checked) {
        ignorarSwitch = true;
        switchCompat.setChecked(checked);
        ignorarSwitch = false;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlert(String message) {
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", message);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("Ok", null);
        messageDialog.show();
    }

    public void revertSwitchWithMessage(String message, SwitchCompat switchCompat) {
        // Flips back to the previous state: a failed turn-on returns to off, and a failed turn-off
        // returns to on.
        setSwitch(switchCompat, !switchCompat.isChecked());
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The driver has no résumé yet: the switch goes back off and the résumé notice opens, whose
     * button leads to the résumé registration.
     */
    public void goToResumeRegistration(SwitchCompat switchCompat) {
        // Forced off rather than flipped, since there is no résumé to activate.
        setSwitch(switchCompat, false);
        startActivity(new Intent(this, AvisoCurriculo.class));
    }

    private void voltarCheckin() {
        // A fresh Checkin is started with the token and plate instead of returning to one on the
        // back stack.
        Intent intent = new Intent(this, Checkin.class);
        intent.putExtra("token", token);
        intent.putExtra("placa", placa);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        voltarCheckin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            voltarCheckin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes, so it does not outlive its window.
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
