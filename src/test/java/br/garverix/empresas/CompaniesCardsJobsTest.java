/*
 * Exercises the companies list, its filter dialog and details screen, and the cards screen with
 * its Repom card flow, under a pt-BR configuration. The backend is shared through BackendSupport.
 * start() builds each activity with the token and other extras in its intent. Backend results are
 * awaited with waitUntil or by waiting for a progress dialog to close. idle() runs work posted to
 * the main looper, such as spinner selection callbacks. Outcomes are checked on screen text and on
 * the Store record found by the token. Some tests point garverix.baseUrl at an unreachable address
 * for a while and then restore the backend's URL before retrying.
 */
package br.garverix.empresas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.DetalhesEmpresas;
import br.garverix.atividades.Empresas;
import br.garverix.atividades.MeusCartoes;
import br.garverix.repom.AddCartaoRepom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CompaniesCardsJobsTest extends BackendSupport {

    /**
     * Every activity gets this token and driver() looks up the record by it, so the two always
     * refer to the same record.
     */
    private static final String TOKEN = "tok-abc1234";

    /** Spinners tell their listener of a new selection on layout, as on a device (not at once in setSelection). */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        // Cleared after the class, so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Extras are key, value pairs added after the token. The controller is returned already set
     * up, so a test can still pause and resume the activity.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls, String... extras) {
        Intent intent = new Intent().putExtra("token", TOKEN);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static Store.Motorista driver() {
        return backend.state().porToken(TOKEN);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the latest dialog (a task's progress) is closed. */
    private static void waitDialogClosed() {
        // The latest dialog is captured before the wait, so call this right after the action that
        // shows the progress; otherwise an older dialog is waited on. With no dialog at all, d is
        // null and the wait throws.
        Dialog d = ShadowDialog.getLatestDialog();
        waitUntil(() -> !d.isShowing());
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, such as delayed spinner callbacks and
        // dialogs about to be shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        // Reads the standard message view; a dialog without one throws NullPointerException.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    // ---- job 5: companies ----

    @Test
    public void companiesNearCheckinPageMarkReadAndOpenDetails() {
        ActivityController<Empresas> c = start(Empresas.class, "localizacao", "São Paulo/SP", "codcidade", "5214");
        Empresas act = c.get();
        waitUntil(() -> act.getCount() >= 10); // the list may fetch its next page as soon as it is laid out
        // The title counts 12 companies while the first page holds at least 10 rows, so the number
        // comes from the backend's total, not from the loaded rows.
        assertEquals("12 empresa(s) há 80km de São Paulo/SP", text(act, R.id.tvTitulo));
        ListView list = (ListView) act.findViewById(R.id.listViewEmpresas);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Agro Cargas", ((TextView) first.findViewById(R.id.empresaEmpresas)).getText().toString());

        list.performItemClick(first, 0, 0);
        Intent details = shadowOf(act).getNextStartedActivity();
        assertEquals(DetalhesEmpresas.class.getName(), details.getComponent().getClassName());
        // Opening a company marks it read. After pause and resume, row 0 shows tvLido and row 1
        // does not.
        c.pause().resume();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tvLido).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tvLido).getVisibility());

        // Selecting past the last row scrolls to the end and fetches the next page, which brings
        // the count to 12.
        list.setSelection(act.getCount());
        waitUntil(() -> act.getCount() == 12);

        // Built from the intent the list started, so the details screen gets the clicked company's
        // extras.
        DetalhesEmpresas d = Robolectric.buildActivity(DetalhesEmpresas.class, details).setup().get();
        waitUntil(() -> text(d, R.id.tvEmpresaNome).equals("Agro Cargas"));
        assertEquals("São Paulo/SP", text(d, R.id.tvEmpresaCidade));
        assertEquals("Rua do Campo, 20", text(d, R.id.tvEmpresaEndereco));
        ViewGroup contatos = (ViewGroup) d.findViewById(R.id.llContatosEmpresa);
        assertEquals(3, contatos.getChildCount()); // phone, WhatsApp, contact
        contatos.getChildAt(0).performClick();
        // The first contact row dials through a tel: URI holding only the digits.
        assertEquals("tel:1133331004", shadowOf(d).getNextStartedActivity().getData().toString());
    }

    // ---- job 6: companies filter ----

    @Test
    public void filterByStateCityRadiusSectorWordThenClearRestoresDefault() {
        Empresas act = start(Empresas.class, "localizacao", "São Paulo/SP", "codcidade", "5214").get();
        waitUntil(() -> act.getCount() >= 10);
        act.findViewById(R.id.llFiltroTop).performClick();
        AlertDialog filtro = latestAlert();
        idle();

        ((Spinner) filtro.findViewById(R.id.spnFiltroEstadoEmp)).setSelection(17); // Paraná
        // Lets the state spinner's listener run; the city field is then empty.
        idle();
        AutoCompleteTextView cidade = (AutoCompleteTextView) filtro.findViewById(R.id.editTextEstadoEmpresas);
        assertEquals("", cidade.getText().toString());
        cidade.setText("Curitiba");
        // Waits until the suggestions narrow to one. performCompletion on list item 0 then chooses
        // the city from the list instead of just typing it.
        waitUntil(() -> cidade.getAdapter().getCount() == 1);
        cidade.showDropDown();
        idle();
        assertTrue(cidade.isPopupShowing());
        cidade.setListSelection(0);
        cidade.performCompletion();
        ((SeekBar) filtro.findViewById(R.id.raioEmpresas)).setProgress(50);
        ((Spinner) filtro.findViewById(R.id.spinnerSetores)).setSelection(1);
        ((EditText) filtro.findViewById(R.id.etFiltroPalavra)).setText("paran");
        idle();
        // Applies Curitiba, 50 km, sector 1 and the word; only one company matches all of them.
        filtro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> act.getCount() == 1);
        assertEquals("1 empresa(s) há 50km de Curitiba", text(act, R.id.tvTitulo));
        assertEquals("Setor transportadora, palavra paran", text(act, R.id.tvDescricao));

        act.findViewById(R.id.llFiltroTop).performClick();
        idle();
        filtro.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Apagar
        // Clearing refetches the default list around the starting city and closes the dialog.
        waitUntil(() -> act.getCount() >= 10);
        assertFalse(filtro.isShowing());
        assertEquals("12 empresa(s) há 80km de São Paulo/SP", text(act, R.id.tvTitulo));
    }

    // ---- job 7: my cards ----

    private static SwitchCompat cardSwitch(MeusCartoes act, int row) {
        // The row index is the position in llCartoes, not the card number; row 5, for example, is
        // card 8.
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.llCartoes);
        return rows.getChildAt(row).findViewById(R.id.scAtivarCartoes);
    }

    private static void toggle(MeusCartoes act, int row) {
        // The click opens a progress dialog, and this waits for it to close before the backend is
        // checked.
        cardSwitch(act, row).performClick();
        waitDialogClosed();
    }

    @Test
    public void cardsListedSwitchedAtBackendAndSixthRefused() {
        MeusCartoes act = start(MeusCartoes.class).get();
        waitUntil(() -> ((ViewGroup) act.findViewById(R.id.llCartoes)).getChildCount() == 6);
        assertTrue(cardSwitch(act, 0).isChecked()); // Sem Parar, card 1
        assertTrue(cardSwitch(act, 1).isChecked()); // ConectCar, card 2
        assertFalse(cardSwitch(act, 2).isChecked());

        // Cards 1 and 2 start on. Turning off card 1 leaves {2}; turning on cards 1, 3, 4 and 7
        // makes {1, 2, 3, 4, 7}, which is five.
        toggle(act, 0);
        assertFalse(driver().cartoes.contains("1"));
        for (int row : new int[] {0, 2, 3, 4}) { // cards 1, 3, 4, 7
            toggle(act, row);
        }
        assertEquals(5, driver().cartoes.size());

        cardSwitch(act, 5).performClick(); // card 8, a sixth
        // With five cards on, the sixth is refused with a snackbar. No progress wait is needed:
        // the switch goes back and card 8 never reaches the backend.
        idle();
        TextView snack = (TextView) act.findViewById(R.id.snackbar_text);
        assertEquals("Você só pode adicionar 5 cartões.", snack.getText().toString());
        assertFalse(cardSwitch(act, 5).isChecked());
        assertFalse(driver().cartoes.contains("8"));
    }

    // ---- job 8: Repom ----

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Splits a 16-digit number into four fields of four digits each; a shorter string throws
     * StringIndexOutOfBoundsException. It then queries and waits for the progress dialog to close.
     */
    private static void typeCard(AddCartaoRepom a, String number) {
        int[] ids = {R.id.numRepom1, R.id.numRepom2, R.id.numRepom3, R.id.numRepom4};
        for (int i = 0; i < 4; i++) {
            type(a, ids[i], number.substring(4 * i, 4 * i + 4));
        }
        a.findViewById(R.id.btnRepomConsultar).performClick();
        waitDialogClosed();
    }

    @Test
    public void repomActivateRegisterShowBalanceAndRemove() {
        MeusCartoes cards = start(MeusCartoes.class).get();
        // The activation switch appears only once the cards screen has loaded the Repom state.
        waitUntil(() -> cards.findViewById(R.id.scRepomAtivar) != null);
        cards.findViewById(R.id.scRepomAtivar).performClick();
        waitUntil(() -> cards.findViewById(R.id.btnExtratoCompleto) != null);
        assertTrue(driver().repomAtivo);
        // Before a card is registered, the button reads VER SALDO and leads to AddCartaoRepom.
        assertEquals("VER SALDO", text(cards, R.id.btnExtratoCompleto));
        cards.findViewById(R.id.btnExtratoCompleto).performClick();

        Intent toAdd = shadowOf(cards).getNextStartedActivity();
        AddCartaoRepom add = Robolectric.buildActivity(AddCartaoRepom.class, toAdd).setup().get();
        // The CPF field is filled from the driver's data, so the test waits for it.
        waitUntil(() -> text(add, R.id.repomCpf).equals("529.982.247-25"));
        typeCard(add, "1111222233334444");
        AlertDialog aviso = latestAlert();
        // An unknown number and CPF pair shows a not-found alert; 'Tentar novamente' empties the
        // CPF field.
        assertEquals("Não encontramos um cartão Repom com este número e CPF.", message(aviso));
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Tentar novamente
        idle();
        assertEquals("", text(add, R.id.repomCpf));

        type(add, R.id.repomCpf, "52998224725");
        typeCard(add, "6011000990139424");
        // A matching pair finishes the screen and starts the next one with the extra repom set to
        // AddCartaoRepom.
        assertTrue(add.isFinishing());
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals("AddCartaoRepom", back.getStringExtra("repom"));

        MeusCartoes again = Robolectric.buildActivity(MeusCartoes.class, back).setup().get();
        // Amounts use Brazilian formatting under the pt-rBR qualifier: a comma before the decimals
        // and points between thousands.
        waitUntil(() -> again.findViewById(R.id.tvSaldoAtual) != null && text(again, R.id.tvSaldoAtual).contains("1.520,50"));
        assertTrue(text(again, R.id.tvDisponivelSaque).contains("1.000,00"));
        assertEquals("EXTRATO COMPLETO", text(again, R.id.btnExtratoCompleto));

        ((SwitchCompat) again.findViewById(R.id.scRepomDesativar)).setChecked(false);
        // setChecked(false) on the deactivate switch asks for confirmation. Sim brings back the
        // activation switch, marks the backend inactive and empties the stored digits.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Sim
        waitUntil(() -> again.findViewById(R.id.scRepomAtivar) != null);
        assertNull(again.findViewById(R.id.llRepomDados));
        assertFalse(driver().repomAtivo);
        assertEquals("", driver().repomDigitos);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void filterWithoutLocationRefusesNothingChosenAndCancelLeaves() {
        // localizacao is the four-letter string null. With it, the filter dialog opens by itself
        // and the title asks the user to use it.
        Empresas act = start(Empresas.class, "localizacao", "null").get();
        idle();
        AlertDialog filtro = latestAlert();
        assertTrue(filtro.isShowing());
        assertEquals("Utilize o filtro", text(act, R.id.tvTitulo));

        filtro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Applying with nothing chosen stacks an alert on top while the filter stays open.
        assertEquals("Digite uma palavra, estado ou setor.", message(latestAlert()));
        assertTrue(filtro.isShowing());

        filtro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the filter without a location closes the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void noConnectionOffersRetryThatLoads() throws Exception {
        int closed;
        // Binds a free port and closes it, leaving an address with nothing listening. It is set
        // before both activities start, so all their first requests fail.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("garverix.baseUrl", "http://127.0.0.1:" + closed + "/");
        Empresas empresas = start(Empresas.class, "localizacao", "São Paulo/SP", "codcidade", "5214").get();
        MeusCartoes cards = start(MeusCartoes.class).get();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() >= 4);
        // Restored only after at least four dialogs have shown, so the retries below reach the
        // backend.
        System.setProperty("garverix.baseUrl", backend.baseUrl());

        AlertDialog erroCartoes = latestAlert();
        assertEquals("Não foi possível carregar seus cartões. Verifique sua conexão e tente novamente.", message(erroCartoes));
        erroCartoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ((ViewGroup) cards.findViewById(R.id.llCartoes)).getChildCount() == 6);

        AlertDialog erroEmpresas = null;
        // Finds the companies error among all shown dialogs by the app's no-connection string. If
        // none matches, erroEmpresas stays null and the click below throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message((AlertDialog) d).equals(empresas.getString(R.string.msg_semconexao))) {
                erroEmpresas = (AlertDialog) d;
            }
        }
        erroEmpresas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> empresas.getCount() >= 10);
        assertEquals("12 empresa(s) há 80km de São Paulo/SP", text(empresas, R.id.tvTitulo));
    }

    @Test
    public void repomNotOfferedShowsOnlyOtherCards() {
        // Card 6 is set to status 0 before the screen loads. The Repom section then stays empty
        // and the heading of the other cards changes.
        backend.state().cartao("6").status = "0";
        MeusCartoes act = start(MeusCartoes.class).get();
        waitUntil(() -> ((ViewGroup) act.findViewById(R.id.llCartoes)).getChildCount() == 6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) act.findViewById(R.id.llDadosCartaoRepom)).getChildCount());
        assertEquals("Marque os cartões que você usa", text(act, R.id.tvOutrosCartoes));
    }

    // ---- issue 23 ----

    @Test
    public void repomSwitchOfflineSaysSoAndGoesBack() {
        MeusCartoes cards = start(MeusCartoes.class).get();
        waitUntil(() -> cards.findViewById(R.id.scRepomAtivar) != null);
        // The network is removed only after the screen has loaded, so only the switch request is
        // affected.
        shadowOf((ConnectivityManager) cards.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwitchCompat sw = (SwitchCompat) cards.findViewById(R.id.scRepomAtivar);
        sw.performClick();
        // Waits for an alert, not merely any dialog, to be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Erro de conexão, tente novamente.", message(latestAlert()));
        assertFalse(sw.isChecked());
        assertNull(cards.findViewById(R.id.btnExtratoCompleto)); // not shown as activated
        assertFalse(driver().repomAtivo);
    }

    @Test
    public void failedSwitchWarningClosedByBackLeavesSwitchesWorking() {
        MeusCartoes act = start(MeusCartoes.class).get();
        waitUntil(() -> ((ViewGroup) act.findViewById(R.id.llCartoes)).getChildCount() == 6);
        // The unreachable address is in force only around this toggle and is restored before the
        // retry.
        System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
        toggle(act, 2); // card 3 on: the request fails
        System.setProperty("garverix.baseUrl", backend.baseUrl());
        waitUntil(() -> latestAlert().isShowing());
        assertFalse(cardSwitch(act, 2).isChecked());
        // The warning is closed with back instead of OK. The switches must still work afterwards:
        // the retry turns card 3 on at the backend.
        latestAlert().onBackPressed(); // back instead of OK
        idle();
        toggle(act, 2);
        assertTrue(driver().cartoes.contains("3"));
    }

    @Test
    public void filterOfARecifeSearchAndAWordWithPercentSigns() {
        Empresas act = start(Empresas.class, "localizacao", "Recife/PE", "codcidade", "3000").get();
        waitUntil(() -> act.getCount() >= 10);
        act.findViewById(R.id.llFiltroTop).performClick();
        AlertDialog filtro = latestAlert();
        idle();
        // Opening from Recife/PE preselects Pernambuco in the filter's state spinner.
        assertEquals("Pernambuco", ((Spinner) filtro.findViewById(R.id.spnFiltroEstadoEmp)).getSelectedItem().toString());
        EditText palavra = (EditText) filtro.findViewById(R.id.etFiltroPalavra);
        palavra.setText("50%%");
        // The word field drops the percent signs and keeps 50.
        assertEquals("50", palavra.getText().toString());
    }

    @Test
    public void reloadAfterTheListsEndBringsBackTheLoadingRow() {
        Empresas act = start(Empresas.class, "localizacao", "São Paulo/SP", "codcidade", "5214").get();
        ListView list = (ListView) act.findViewById(R.id.listViewEmpresas);
        waitUntil(() -> { // the page after the 12th company comes back empty: the end row
            list.setSelection(list.getCount());
            HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
            // Keeps scrolling to the end until all 12 companies are loaded and the single footer
            // is no longer the loading row.
            return act.getCount() == 12 && h.getFootersCount() == 1 && !loadingRowLast(list);
        });
        // Records, on each data change, whether the last row is the loading row. The first change
        // after reload must show it.
        List<Boolean> shown = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { shown.add(loadingRowLast(list)); }
        });
        act.reload(); // as a new filter does
        waitUntil(() -> !shown.isEmpty());
        assertTrue(shown.get(0));
    }

    /**
     * True when the last adapter row, the footer, inflates a view containing footer_layout. The
     * end row lacks that view.
     */
    private static boolean loadingRowLast(ListView list) {
        HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
        return h.getView(h.getCount() - 1, null, list).findViewById(R.id.footer_layout) != null;
    }
}
