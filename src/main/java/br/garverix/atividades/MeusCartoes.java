/*
 * Shows the user's cards screen. onCreate reads the token and the repom and origem extras, then
 * starts a CardsLoadTask behind a shared progress dialog; exibirCartoes builds the screen from the
 * cards it is given. Depending on its flags, the Repom section is either a data panel
 * (exibirCartaoRepom, which then requests the balance through carregarDadosRepom, shown by
 * mostrarSaldo) or an activation row (adicionarCartaoRepom). Each card row has a switch whose
 * listener starts a CardUpdateTask to add or remove that card. ativarCartao and desativarCartao
 * update the row, the Cartoes list and the shared cartoesAtivos counter, while reverterSwitch
 * undoes a switch and uses switchEnabled so its own setChecked sends no request.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.construtores.Cartoes;
import br.garverix.construtores.CartoesVeiculos;
import br.garverix.dialogs.MessageDialog;
import br.garverix.repom.AddCartaoRepom;
import br.garverix.repom.BuscarSaldoTask;
import br.garverix.repom.RepomSaldo;
import br.garverix.tasks.CardUpdateTask;
import br.garverix.tasks.CardsLoadTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MeusCartoes extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Views of the Repom data panel. They are assigned only in exibirCartaoRepom, so mostrarSaldo
     * and mostrarErroSaldo rely on that panel having been built first.
     */
    private TextView saldoAtualView;
    private TextView disponivelSaqueView;
    private TextView disponivelTransView;
    private TextView repomTransView;
    private LinearLayout repomSaldoLayout;
    private Button extratoButton;
    /**
     * Shared by the card load and the Repom balance load; carregarDadosRepom changes its message
     * and mostrarSaldo dismisses it.
     */
    private ProgressDialog progressDialog;

    private String token;
    private String repomExtra;
    private String origem;
    /**
     * Cards given to exibirCartoes; ativarCartao and desativarCartao change the possui value of
     * entries whose code matches.
     */
    private ArrayList<Cartoes> cartoes;
    /**
     * Repom data given to exibirCartaoRepom; when it is null, carregarDadosRepom starts no balance
     * request.
     */
    private CartoesVeiculos cartoesVeiculos;
    /**
     * Used both to get the Repom launch intent and to build the store link when launching fails.
     */
    private String repomPackage = "br.com.repom.apprepom";

    private CoordinatorLayout coordinatorLayout;
    /**
     * Count of active cards. Each owned card raises it while rows are built, ativarCartao raises
     * it, desativarCartao lowers it, and a new add is refused once it reaches 5.
     */
    private int cartoesAtivos = 0;
    // While false, programmatic switch changes do not start add/remove requests
    private boolean switchEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meus_cartoes);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        repomExtra = intent.getStringExtra("repom");
        origem = intent.getStringExtra("origem");

        progressDialog = new ProgressDialog(MeusCartoes.this);
        progressDialog.setMessage("Carregando cartões...");
        // Back while the dialog is shown dismisses it and finishes the activity, so the user can
        // leave during loading; event.isCanceled() skips key events the system has canceled.
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                dialog.dismiss();
                handled = true;
                finish();
            }
            return handled;
        });

        // The token from the intent is the only argument of the load task.
        new CardsLoadTask(MeusCartoes.this, progressDialog).execute(token);

    }

    /**
     * Builds the Repom data panel and appends it to llDadosCartaoRepom, then asks for the balance.
     * Non-empty Repom digits mean a card is linked: the overlay is hidden and the button opens the
     * Repom app. With empty digits or null data the overlay stays visible and the button opens
     * AddCartaoRepom with the token.
     */
    public void exibirCartaoRepom(CartoesVeiculos cartoesVeiculos) {
        this.cartoesVeiculos = cartoesVeiculos;

        LayoutInflater inflater = LayoutInflater.from(MeusCartoes.this);
        View repomLayout = inflater.inflate(R.layout.layout_repom_dados, null);

        saldoAtualView = (TextView) repomLayout.findViewById(R.id.tvSaldoAtual);
        disponivelSaqueView = (TextView) repomLayout.findViewById(R.id.tvDisponivelSaque);
        disponivelTransView = (TextView) repomLayout.findViewById(R.id.tvDisponivelTrans);
        extratoButton = (Button) repomLayout.findViewById(R.id.btnExtratoCompleto);
        repomSaldoLayout = (LinearLayout) repomLayout.findViewById(R.id.llTransparentSaldoRepom);
        repomTransView = (TextView) repomLayout.findViewById(R.id.tvRepomTrans);

        if (cartoesVeiculos != null) {
            if (!cartoesVeiculos.getRepomdigitos().equals("")) {
                repomSaldoLayout.setVisibility(View.GONE);
                extratoButton.setText("EXTRATO COMPLETO");
            } else {
                repomSaldoLayout.setVisibility(View.VISIBLE);
                extratoButton.setText("VER SALDO");
            }
        } else {
            repomSaldoLayout.setVisibility(View.VISIBLE);
            extratoButton.setText("VER SALDO");
        }

        extratoButton.setOnClickListener(v -> {
            if (cartoesVeiculos != null) {
                if (!cartoesVeiculos.getRepomdigitos().equals("")) {
                    // Opens the Repom app, or its store page when it is not installed
                    try {
                        PackageManager manager = getPackageManager();
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // intent, for example when it is not installed. addCategory on null then
                        // throws NullPointerException, and the catch opens the store page instead.
                        Intent i = manager.getLaunchIntentForPackage(repomPackage);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(i);
                    } catch (ActivityNotFoundException | NullPointerException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + repomPackage)));
                    }
                } else {
                    Intent intent = new Intent(MeusCartoes.this, AddCartaoRepom.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(MeusCartoes.this, AddCartaoRepom.class);
                intent.putExtra("token", token);
                startActivity(intent);
            }
        });

        LinearLayout layout = (LinearLayout) findViewById(R.id.llDadosCartaoRepom);
        SwitchCompat repomSwitch = (SwitchCompat) repomLayout.findViewById(R.id.scRepomDesativar);
        // Checked before the listener is attached, so this initial state triggers nothing. Turning
        // the switch off later asks for confirmation before removing the Repom card.
        repomSwitch.setChecked(true);

        repomSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int id = buttonView.getId();
            switch (id) {
                case R.id.scRepomDesativar:
                    if (!isChecked) {
                        MessageDialog messageDialog = new MessageDialog(MeusCartoes.this, "Aviso", "Deseja remover o cartão Repom?");
                        messageDialog.createBuilder();
                        AlertDialog.Builder builder = messageDialog.getBuilder();

                        builder.setPositiveButton("Sim", (dialog, which) -> {
                            ProgressDialog removendoDialog = new ProgressDialog(MeusCartoes.this);
                            removendoDialog.setMessage("Removendo...");
                            // Unlike the card rows, the removal passes no logo or overlay views
                            // (the last two constructor arguments are null).
                            new CardUpdateTask(removendoDialog, MeusCartoes.this, true, repomSwitch, null, null).execute(token, "6", "remover", "remover", "1");
                        });
                        // Cancel turns the switch back on. That setChecked calls this listener
                        // again with isChecked true, and the listener does nothing in that case.
                        builder.setNegativeButton("Cancelar", (dialog, which) -> repomSwitch.setChecked(true));

                        messageDialog.show();
                        messageDialog.setCancelable(true);
                    }
                default:
                    break;
            }
        });

        layout.addView(repomLayout);

        carregarDadosRepom();
    }

    /**
     * Dismisses the shared progress dialog, then fills the three amounts. When getSucesso() is
     * empty and a card is linked, it shows the error text instead. Each amount loses any "R$" and
     * gets a single "R$ " prefix, for example "R$150,00" becomes "150,00" and then "R$ 150,00".
     */
    public void mostrarSaldo(RepomSaldo repomSaldo) {
        progressDialog.dismiss();
        if (repomSaldo.getSucesso().equals("")) {
            if (!cartoesVeiculos.getRepomdigitos().equals("")) {
                mostrarErroSaldo();
            }
        } else {
            saldoAtualView.setText("R$ " + repomSaldo.getSaldoAtual().replace("R$", ""));
            disponivelSaqueView.setText("R$ " + repomSaldo.getDisponivelSaque().replace("R$", ""));
            disponivelTransView.setText("R$ " + repomSaldo.getDisponivelTransferencia().replace("R$", ""));
        }
    }

    /**
     * Puts the failure text into the overlay and makes the overlay visible.
     */
    public void mostrarErroSaldo() {
        repomTransView.setText("Não conseguimos capturar as informações do seu cartão.");
        repomSaldoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Error dialog for the card load. Retry starts a new CardsLoadTask with the same token and
     * shared progress dialog; cancel finishes the activity.
     */
    public void mostrarAviso(String mensagem) {
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", mensagem);
        messageDialog.createBuilder();
        AlertDialog.Builder builder = messageDialog.getBuilder();

        builder.setPositiveButton("Tentar novamente", (dialog, which) -> new CardsLoadTask(MeusCartoes.this, progressDialog).execute(token));
        builder.setNegativeButton("Cancelar", (dialog, which) -> finish());

        messageDialog.show();
        messageDialog.setCancelable(true);
    }

    /**
     * Undoes a switch after a failed request. switchEnabled is cleared first so that the
     * programmatic setChecked below does not start a new add or remove. It is restored when the
     * warning closes (OK, back or an outside tap), or by the listener when the switch is not on
     * screen.
     */
    public void reverterSwitch(String mensagem, SwitchCompat switchCompat, LinearLayout linearLayout) {
        switchEnabled = false;
        // Flips the switch to the opposite state and sets the overlay to match: unchecked shows
        // it, checked hides it.
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            switchCompat.setChecked(true);
            linearLayout.setVisibility(View.GONE);
        }

        MessageDialog messageDialog = new MessageDialog(this, "Aviso", mensagem);
        messageDialog.createBuilder();
        AlertDialog.Builder builder = messageDialog.getBuilder();

        builder.setPositiveButton("OK", (dialog, which) -> switchEnabled = true);
        builder.setOnDismissListener(dialog -> switchEnabled = true);

        messageDialog.show();
        messageDialog.setCancelable(true);
    }

    /**
     * Passes the token, CPF and Repom digits to the balance task, reusing the shared progress
     * dialog with a new message. With null data nothing is started.
     */
    public void carregarDadosRepom() {
        if (cartoesVeiculos != null) {
            progressDialog.setMessage("Carregando dados repom");
            new BuscarSaldoTask(this, progressDialog).execute(token, cartoesVeiculos.getCpf(), cartoesVeiculos.getRepomdigitos());
        }
    }

    /**
     * Looks up llRepomDados through the whole activity and removes it from the Repom container.
     */
    public void removerDadosRepom() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.llDadosCartaoRepom);
        layout.removeView(findViewById(R.id.llRepomDados));
    }

    /**
     * Removes the llvisibleRepom view from the Repom container, found the same way as in
     * removerDadosRepom.
     */
    public void removerCartaoVisivel() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.llDadosCartaoRepom);
        layout.removeView(findViewById(R.id.llvisibleRepom));
    }

    /**
     * Appends the Repom activation row. Only switching it on acts: an add request goes out with an
     * empty card code and "1" as the last argument, the same last argument the Repom removal uses,
     * while card rows pass "0".
     */
    public void adicionarCartaoRepom() {
        LayoutInflater inflater = LayoutInflater.from(MeusCartoes.this);
        View repomLayout = inflater.inflate(R.layout.layout_repom_ativar, null);

        LinearLayout layout = (LinearLayout) findViewById(R.id.llDadosCartaoRepom);
        SwitchCompat repomSwitch = (SwitchCompat) repomLayout.findViewById(R.id.scRepomAtivar);
        ImageView logoRepom = (ImageView) repomLayout.findViewById(R.id.ivEmpresa2);

        repomSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int id = buttonView.getId();
            switch (id) {
                case R.id.scRepomAtivar:
                    if (isChecked) {
                        ProgressDialog dialog = new ProgressDialog(MeusCartoes.this);
                        dialog.setMessage("Adicionando...");
                        new CardUpdateTask(dialog, MeusCartoes.this, true, repomSwitch, null, null).execute(token, "", null, "adicionar", "1");
                    }
                default:
                    break;
            }
        });

        Picasso.with(MeusCartoes.this).load(R.drawable.repom).into(logoRepom);

        layout.addView(repomLayout);
    }

    /**
     * Swaps the activation row for the data panel with null data. The overlay therefore shows, the
     * button leads to AddCartaoRepom, and carregarDadosRepom requests no balance.
     */
    public void reiniciarCartaoRepom() {
        removerCartaoVisivel();
        exibirCartaoRepom(null);
    }

    /**
     * Appends the heading block to llDadosCartaoLista. An empty texto keeps the layout's own
     * title, and a qtdCartoes of 0 hides llOutrosCartoes.
     */
    public void adicionarBlocoOutros(String texto, int qtdCartoes) {
        LayoutInflater inflater = LayoutInflater.from(MeusCartoes.this);
        View blocoOutrosCartoes = inflater.inflate(R.layout.layout_outros_cartoes, null);

        TextView tituloOutros = (TextView) blocoOutrosCartoes.findViewById(R.id.tvOutrosCartoes);
        LinearLayout llVisivelCartoes = (LinearLayout) blocoOutrosCartoes.findViewById(R.id.llOutrosCartoes);

        if (!texto.equals("")) {
            tituloOutros.setText(texto);
        }

        if (qtdCartoes == 0) {
            llVisivelCartoes.setVisibility(View.GONE);
        }

        LinearLayout listaLayout = (LinearLayout) findViewById(R.id.llDadosCartaoLista);
        listaLayout.addView(blocoOutrosCartoes);
    }

    /**
     * Chooses the Repom section from valor and alug. "sim" with "1" shows the data panel and
     * leaves the progress dialog undismissed here. "1" alone dismisses the dialog and shows the
     * activation row. Any other alug dismisses it and shows only the heading with its prompt text.
     */
    public void exibirCartoes(ArrayList<Cartoes> cartoes, String valor, String alug, CartoesVeiculos cartoesVeiculos, int qtd) {
        this.cartoes = cartoes;

        if (valor.equals("sim") && alug.equals("1")) {
            exibirCartaoRepom(cartoesVeiculos);
            adicionarBlocoOutros("", qtd);
        } else {
            if (alug.equals("1")) {
                progressDialog.dismiss();
                adicionarCartaoRepom();
                adicionarBlocoOutros("", qtd);
            } else {
                progressDialog.dismiss();
                adicionarBlocoOutros("Marque os cartões que você usa", qtd);
            }
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llCartoes);
        LayoutInflater inflater = LayoutInflater.from(MeusCartoes.this);
        // Each row gets its own switch, logo and overlay, which that row's listener captures.
        for (final Cartoes cartao : cartoes) {
            View cartoesLayout = inflater.inflate(R.layout.layout_cartoes, null);
            ImageView logoCartao = (ImageView) cartoesLayout.findViewById(R.id.imgCartao);
            SwitchCompat cartaoSwitch = (SwitchCompat) cartoesLayout.findViewById(R.id.scAtivarCartoes);
            LinearLayout visibleLogo = (LinearLayout) cartoesLayout.findViewById(R.id.llVisibleLogo);

            cartaoSwitch
                    .setOnCheckedChangeListener(
                            (buttonView, isChecked) -> {
                                // The listener is attached before the initial setChecked below,
                                // while the row is not yet attached and isShown() is false. That
                                // initial call therefore sends nothing and only sets switchEnabled
                                // back to true.
                                if (cartaoSwitch.isShown()) {
                                    if (switchEnabled) {
                                        int id = buttonView.getId();
                                        switch (id) {
                                            case R.id.scAtivarCartoes:
                                                if (isChecked) {
                                                    // Maximum of 5 active cards. The switch is flipped
                                                    // back here; a change made inside this listener
                                                    // does not call it again, so no remove request
                                                    // goes out.
                                                    if (cartoesAtivos >= 5) {
                                                        buttonView.setChecked(false);
                                                        visibleLogo.setVisibility(View.VISIBLE);

                                                        Snackbar snackbar = Snackbar
                                                                .make(coordinatorLayout, "Você só pode adicionar 5 cartões.", Snackbar.LENGTH_LONG);

                                                        ViewGroup group = (ViewGroup) snackbar.getView();
                                                        TextView textView = (TextView) group.findViewById(R.id.snackbar_text);
                                                        textView.setTextColor(Color.WHITE);
                                                        group.setBackgroundColor(Color.parseColor("#A82827"));

                                                        snackbar.show();
                                                    } else {
                                                        // The overlay is hidden at once. The switch, logo
                                                        // and overlay go to the task with the card code, and
                                                        // the dialog cannot be canceled while the request
                                                        // runs.
                                                        visibleLogo.setVisibility(View.GONE);

                                                        ProgressDialog dialog = new ProgressDialog(MeusCartoes.this);
                                                        dialog.setMessage("Adicionando...");
                                                        dialog.setCancelable(false);
                                                        new CardUpdateTask(dialog, MeusCartoes.this, false, cartaoSwitch, logoCartao, visibleLogo).execute(token, cartao.getCodcartao().toString(), null, "adicionar", "0");
                                                    }
                                                } else {
                                                    // Shows the overlay right away, before the remove
                                                    // request completes.
                                                    visibleLogo.setVisibility(View.VISIBLE);

                                                    ProgressDialog dialog = new ProgressDialog(MeusCartoes.this);
                                                    dialog.setMessage("Removendo...");
                                                    dialog.setCancelable(false);
                                                    new CardUpdateTask(dialog, MeusCartoes.this, false, cartaoSwitch, logoCartao, visibleLogo).execute(token, cartao.getCodcartao().toString(), "remover", null, "0");
                                                }
                                        }
                                    }
                                } else {
                                    switchEnabled = true;
                                }
                            });

            // Only cards whose tipo is not "1" and whose status is not "0" get a logo and are
            // added to llCartoes; other rows are built but never attached.
            if (!cartao.getTipo().equals("1") && !cartao.getStatus().equals("0")) {

                Picasso.with(getApplicationContext()).load(cartao.getLogo()).into(logoCartao);

                // An empty possui means the card is not owned: the row gets the overlay, a
                // grayscale logo (saturation 0) and an unchecked switch.
                if (cartao.getPossui().equals("")) {
                    visibleLogo.setVisibility(View.VISIBLE);
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    logoCartao.setColorFilter(filter);
                    cartaoSwitch.setChecked(false);
                } else {
                    ++cartoesAtivos;
                    // Each owned card stores the running count, for example the third owned card
                    // in the list gets 3.
                    cartao.setQtdCartoesAtivos(cartoesAtivos);
                    cartaoSwitch.setChecked(true);
                }
                linearLayout.addView(cartoesLayout);
            }
        }
    }

    /**
     * Marks matching cards as owned by storing the code in possui, which exibirCartoes tests for
     * emptiness. It then hides the overlay, restores full color (saturation 1) and counts the card
     * as active.
     */
    public void ativarCartao(String codCartao, ImageView cartaoLogo, LinearLayout visibleLogo) {
        for (final Cartoes cartao : cartoes) {
            if (cartao.getCodcartao().equals(codCartao)) {
                cartao.setPossui(codCartao);
            }

        }
        visibleLogo.setVisibility(View.GONE);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        cartaoLogo.setColorFilter(filter);
        cartoesAtivos++;
    }

    /**
     * Reverse of ativarCartao: clears possui back to the not-owned value, shows the overlay, grays
     * the logo and lowers the counter.
     */
    public void desativarCartao(String codCartao, ImageView cartaoLogo, LinearLayout visibleLogo) {
        for (final Cartoes cartao : cartoes) {
            if (cartao.getCodcartao().equals(codCartao)) {
                cartao.setPossui("");
            }
        }
        visibleLogo.setVisibility(View.VISIBLE);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        cartaoLogo.setColorFilter(filter);
        cartoesAtivos--;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides action_menu from the shared main menu on this screen.
        MenuItem item = menu.findItem(R.id.action_menu);
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // Up goes to Checkin with the token when the intent carried a repom or an origem
                // extra; otherwise it only finishes this activity.
                if (repomExtra != null) {
                    Intent intent = new Intent(MeusCartoes.this, Checkin.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                    finish();
                } else if (origem != null) {
                    Intent intent = new Intent(MeusCartoes.this, Checkin.class);
                    intent.putExtra("token", token);

                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

                return true;
            case R.id.action_search:

                // Restarts this screen with only the token, so the repom and origem extras are
                // dropped and the cards load again.
                Intent intent = new Intent(MeusCartoes.this, MeusCartoes.class);
                intent.putExtra("token", token);
                startActivity(intent);

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported to EasyTracker in the matching lifecycle pair onStart and
        // onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
