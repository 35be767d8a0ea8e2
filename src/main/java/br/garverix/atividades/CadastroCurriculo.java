/*
 * Runs a three-step form as fragments in a ViewPager, with custom tab headers that show a marker
 * for each step. Tapping the tabs does not change the step; pages change through
 * viewPager.setCurrentItem, which here happens when Up steps back. The marker ImageViews live in
 * the static tabIcons list, three per tab, so they are reachable through the class, and onDestroy
 * empties it. openResultScreen and showErrorDialog are the public ways the form ends, with a
 * result screen or an error dialog.
 */
package br.garverix.atividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.SimplePagerAdapter;
import br.garverix.construtores.ConcorreVaga;
import br.garverix.construtores.DadosCurriculo;
import br.garverix.curriculo.CadastroDocumentosFragment;
import br.garverix.curriculo.CadastroPessoalFragment;
import br.garverix.curriculo.VehicleFormFragment;
import br.garverix.preferences.PreferenceStore;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class CadastroCurriculo extends AppCompatActivity {

    /**
     * setupTabs fills this in tab order with blank, marked and checkout icons for each tab, so a
     * tab's icon sits at tab*3 plus 0, 1 or 2; the index fields below follow that layout. Being
     * static it outlives the activity, so it has to be emptied in onDestroy or a new instance
     * would append after the old views and every index would point at them.
     */
    public static ArrayList<ImageView> tabIcons            = new ArrayList<>();
    /**
     * Static, so one DadosCurriculo object is reachable through the class by any code, without a
     * reference to this activity.
     */
    public static DadosCurriculo curriculoData             = new DadosCurriculo();

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimplePagerAdapter pagerAdapter;

    //indices dentro da lista tabIcons
    private int tab0BlankIndex    = 0;
    /**
     * Example: tab 1's marked icon is at 1*3+1 = 4, matching tab1MarkedIndex.
     */
    private int tab0MarkedIndex   = 1;
    private int tab0CheckoutIndex = 2;
    private int tab1BlankIndex    = 3;
    private int tab1MarkedIndex   = 4;
    private int tab1CheckoutIndex = 5;
    private int tab2BlankIndex    = 6;
    private int tab2MarkedIndex   = 7;
    private int tab2CheckoutIndex = 8;

    private int[] checkboxDrawableIds = { R.drawable.checkbox_blank_circle_outline };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cadastro_curriculo);

        // cria a toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // cria o viewPager
        viewPager = (ViewPager)findViewById(R.id.viewPagerCadastro);
        // The adapter must be in place before setupWithViewPager, which builds one tab per adapter
        // page.
        setupViewPager(viewPager);

        // cria as tabs
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches on the tab layout itself proceed normally; only the
                // single tab views below are blocked.
                return false;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // setupTabs needs the tabs that setupWithViewPager has just created.
        setupTabs();

        // The code takes TabLayout's first child as the strip of tab views; returning true
        // consumes every touch on them, so tapping a tab never switches the page.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }

        // setupTabs selects each tab in turn and leaves the last one selected, so the first page
        // is restored here, without animation.
        viewPager.setCurrentItem(0,false);
    }



    /**
     * Monta as abas customizadas do cadastro, com icones, nomes, e o
     * primeiro indicador marcado.
     */
    private void setupTabs() {
        // cria itens das abas
        for(int i = 0;i < tabLayout.getTabCount();i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // monta a tab composta
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
            TextView tabTitle           = (TextView) relativeLayout.findViewById(R.id.tab_title);
            View    divisor1            = relativeLayout.findViewById(R.id.view1);
            View    divisor2            = relativeLayout.findViewById(R.id.view2);
            ImageView ivRadioBlank      = (ImageView) relativeLayout.findViewById(R.id.ivRadioBlank);
            // Three icons are added per tab in a fixed order; changing that order or count shifts
            // every index field in the class.
            tabIcons.add(ivRadioBlank);
            ImageView ivRadioMarked     = (ImageView) relativeLayout.findViewById(R.id.ivRadioMarked);
            tabIcons.add(ivRadioMarked);
            ImageView ivRadioCheckout   = (ImageView) relativeLayout.findViewById(R.id.ivCheckOut);
            tabIcons.add(ivRadioCheckout);

            // removemos os divisores das abas das bordas em primeiro e ultimo lugar
            if(i == 0) {
                // The first step starts with its marked icon shown in place of the blank one, and
                // loses its left divider.
                divisor1.setVisibility(View.GONE);
                ivRadioBlank.setVisibility(View.GONE);
                ivRadioMarked.setVisibility(View.VISIBLE);
            }
            if(i == 2) {
                // Treating index 2 as the last tab matches the three pages added in
                // setupViewPager.
                divisor2.setVisibility(View.GONE);
            }

            // seta o titulo da aba
            tabTitle.setText(tab.getText());
            tab.setCustomView(relativeLayout);

            tab.select();
        }
    }



    /**
     * Cria o adapter do ViewPager e atribui fragmentos a cada aba
     */
    private void setupViewPager(ViewPager viewPager) {
        // Page order here sets tab order and so the tab numbers used with tabIcons: PESSOAL is 0,
        // VEÍCULO 1 and FOTOS 2.
        pagerAdapter = new SimplePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new CadastroPessoalFragment(), "PESSOAL");
        pagerAdapter.addFragment(new VehicleFormFragment(), "VEÍCULO");
        pagerAdapter.addFragment(new CadastroDocumentosFragment(), "FOTOS");
        viewPager.setAdapter(pagerAdapter);
    }



    public void openResultScreen(ConcorreVaga resultData){

        // Both reload flags are written even when resultData is null; only a non-null result opens
        // AgregamentoResultado with its message and closes this form.
        PreferenceStore prefs = new PreferenceStore(CadastroCurriculo.this);

        //força a aba de vagas a recarregar
        prefs.putValue("reloadTabVagas", "true");

        //força a aba de vagas concorridas a recarregar
        prefs.putValue("reloadTabConcorridas", "true");

        if( resultData != null ) {
            Intent intent = new Intent(CadastroCurriculo.this, AgregamentoResultado.class);
            intent.putExtra("mensagem", resultData.getMensagem());
            startActivity(intent);
            finish();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the toolbar shows only Up.
        return true;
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
                // Up steps one page back instead of leaving: the step left gets its blank icon
                // again and the step returned to swaps its checkout icon for the marked one. On
                // the first page it acts like Back.
                if(viewPager.getCurrentItem() == 0){
                    onBackPressed();

                }else if(viewPager.getCurrentItem() == 1){
                    CadastroCurriculo.tabIcons.get(tab0CheckoutIndex).setVisibility(View.GONE);
                    CadastroCurriculo.tabIcons.get(tab0MarkedIndex).setVisibility(View.VISIBLE);
                    CadastroCurriculo.tabIcons.get(tab1MarkedIndex).setVisibility(View.GONE);
                    CadastroCurriculo.tabIcons.get(tab1BlankIndex).setVisibility(View.VISIBLE);
                    // Example from page 1: icons 2 and 4 are hidden, 1 and 3 shown, then page 0 is
                    // shown.
                    viewPager.setCurrentItem(0);

                }else if(viewPager.getCurrentItem() == 2){
                    CadastroCurriculo.tabIcons.get(tab1CheckoutIndex).setVisibility(View.GONE);
                    CadastroCurriculo.tabIcons.get(tab1MarkedIndex).setVisibility(View.VISIBLE);
                    CadastroCurriculo.tabIcons.get(tab2MarkedIndex).setVisibility(View.GONE);
                    CadastroCurriculo.tabIcons.get(tab2BlankIndex).setVisibility(View.VISIBLE);
                    // From page 2 the same swap is done one tab later, with icons 5 and 7 hidden
                    // and 4 and 6 shown.
                    viewPager.setCurrentItem(1);
                }

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }



    @Override
    protected void onDestroy() {
        // Emptied before super so the static list holds none of this activity's views once it is
        // gone.
        CadastroCurriculo.tabIcons.clear();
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



    /**
     * Mostra a mensagem de erro ao agregado, e oferece tentar novamente, ou cancelar.
     * As duas opcoes fecham a tela.
     */
    public void showErrorDialog(){

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Aviso");
            builder.setMessage("Encontramos um erro ao tentar fazer sua candidatura. Tente novamente.");
            builder.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // finish is skipped when the screen is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
            builder.create().show();

        } catch (Exception e) {

        }
    }
}
