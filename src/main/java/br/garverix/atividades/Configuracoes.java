/*
 * Settings screen. onCreate binds the toolbar, looks up each row and gives it a click listener
 * that opens another screen, a share chooser or a contact dialog, forwarding the token to the
 * screens that take it. The version line is filled from AppUtils.getVersionName.
 * sendWhatsappContact runs only when onRequestPermissionsResult sees a grant for request code 124.
 * The options menu hides its search and menu items, and up closes the screen.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.comofunciona.ComoFunciona;
import br.garverix.configuracoes.AppUtils;
import br.garverix.dialogs.ContactDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

public class Configuracoes extends AppCompatActivity {

    private LinearLayout deleteVehicleButton;
    private LinearLayout aboutButton;
    private LinearLayout contactButton;
    private LinearLayout referButton;
    private LinearLayout changePasswordButton;
    private LinearLayout notificationButton;
    private LinearLayout termsButton;

    private String token;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configuracoes);
        // Must run before setSupportActionBar, which needs the bound toolbar.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Forwarded as-is to the rows below; it may be null if the launcher did not pass it.
        token = intent.getStringExtra("token");

        deleteVehicleButton = (LinearLayout) findViewById(R.id.excluirVeiculo);
        aboutButton = (LinearLayout) findViewById(R.id.llQuemSomos);
        contactButton = (LinearLayout) findViewById(R.id.llContato);
        referButton = (LinearLayout) findViewById(R.id.llIndique);
        changePasswordButton = (LinearLayout) findViewById(R.id.llAlterarSenha);
        notificationButton = (LinearLayout) findViewById(R.id.llNotification);
        // versionText is declared at the end of the class.
        versionText = (TextView) findViewById(R.id.configuracoesVersao);
        termsButton = (LinearLayout) findViewById(R.id.buttonCondicoesDeUso);

        versionText.setText("Você está utilizando a versão  " + AppUtils.getVersionName(this));

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app Browser screen on the terms page given in the "url" extra.
                Intent intent = new Intent(Configuracoes.this, Browser.class);
                intent.putExtra("url", "http://www.cargolink.example/termos-de-uso/");
                startActivity(intent);
            }
        });

        deleteVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete-vehicle, about and change-password rows forward the token; the
                // notification, share and contact rows do not.
                Intent intent = new Intent(Configuracoes.this, ExcluirVeiculo.class);
                intent.putExtra("token", token);
                startActivity(intent);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Configuracoes.this, ComoFunciona.class);
                intent.putExtra("token",token);
                startActivity(intent);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Configuracoes.this, DadosSenha.class);
                i.putExtra("token", token);
                startActivity(i);
            }
        });

        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain-text share through the system chooser; nothing comes back to this screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Cargolink Checkin");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Achei ótimos fretes no Cargolink Checkin. Tem pra você também. https://link.example/checkin");
                startActivity(Intent.createChooser(sendIntent, "Compartilhar com"));

            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Configuracoes.this, NotificationChoose.class);
                startActivity(i);
                // Unlike the other rows, this one finishes the settings screen, so back from
                // NotificationChoose does not return here.
                finish();
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ContactDialog(Configuracoes.this).show();
            }
        });
    }

    /**
     * Result code that leads to sendWhatsappContact.
     */
    private int permissionRequestCode = 124;

    public void sendWhatsappContact() {

        // Strips every non-digit from the phone resource before handing it on; for example "+1
        // (234) 567" becomes "1234567".
        AppUtils.addContactAndShare(this, "Cargolink Internet Serviços", getApplicationContext().getResources().getString(R.string.telefone_whatsapp).replaceAll("[^0-9]", ""), "Nosso contato foi adicionado no seu whatsapp.", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Consumed without action; onPrepareOptionsMenu hides this item anyway.
            case R.id.action_search:
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_menu).setVisible(false);
        return true;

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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is cancelled, is ignored; only the first
            // permission's result counts.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                sendWhatsappContact();
            }
        }

    }

    /**
     * Set once in onCreate from the app's version name.
     */
    private TextView versionText;
}
