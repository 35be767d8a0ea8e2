/*
 * Entry point that chooses between a shortcut and the intro. onCreate checks the launch action and
 * the stored token before inflating anything, so a logged-in launch from the home screen never
 * builds the slides. Otherwise it wires the pager controller, which starts auto-scrolling at once,
 * and two buttons. Each button replaces this screen with login or sign-up and finishes it, so back
 * does not return to the slides. The controller is the only state kept, and onDestroy stops its
 * scrolling.
 */
package br.garverix.atividades.abertura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import br.garverix.R;
import br.garverix.atividades.Cadastro;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.login.ActivityLogin;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.IntroPagerController;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Opening screen: the intro slides with the ways in. A launch from the home screen with a stored
 * token goes straight to Checkin; the other screens start this one to leave the account (logout,
 * refused access), so they always get the slides.
 */
public class ActivityAbertura extends AppCompatActivity {

    /**
     * Stays null when onCreate took the Checkin shortcut, which is why onDestroy checks it first.
     */
    private IntroPagerController introPagerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = AppUtils.getToken(this);
        // Both tests are needed. ACTION_MAIN alone would send a logged-out user to Checkin with an
        // empty token. The token alone would send screens that start this one to leave the account
        // straight back into Checkin.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !token.equals("")) {
            Intent intent = new Intent(this, Checkin.class);
            intent.putExtra("token", token);
            intent.putExtra("placa", AppUtils.getPlate(this));
            startActivity(intent);
            finish();
            // Returning here keeps onCreate from inflating a layout for an activity that is
            // already finishing.
            return;
        }

        setContentView(R.layout.activity_abertura);

        ViewPager pager = (ViewPager) findViewById(R.id.pagerAbertura);
        introPagerController = new IntroPagerController(this, pager).setupPager().startAutoScroll();

        Button btEntrar = (Button) findViewById(R.id.btAberturaEntrar);
        Button btCadastrar = (Button) findViewById(R.id.btAberturaCadastrar);

        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityAbertura.this, ActivityLogin.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });

        btCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAbertura.this, Cadastro.class);
                // Sign-up receives the stored country under "pais", while the login screen is
                // started with no extras.
                intent.putExtra("pais", AppUtils.getCountry(ActivityAbertura.this));
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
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
    protected void onDestroy() {
        super.onDestroy();
        if (introPagerController != null)
            introPagerController.stopAutoScroll();
    }
}
