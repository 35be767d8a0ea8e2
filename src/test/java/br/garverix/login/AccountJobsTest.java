/*
 * Drives the app's account screens end to end under Robolectric against the backend held by
 * BackendSupport: opening slides, login, four-page registration, password recovery by e-mail and
 * SMS, and the session upkeep done by the home screen. Each test builds real activities, types
 * with type(), clicks buttons, then polls with the inherited waitUntil until the screen,
 * PreferenceStore or backend state shows the result. Dialogs are read through ShadowDialog's
 * latest dialog, and started activities through the shadow's queue. registerThroughApp and
 * fillRegistration chain the helpers into a full registration, reused by several tests.
 */
package br.garverix.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.Cadastro;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.RecuperarSenha;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.login.ActivityLogin;
import br.garverix.preferences.PreferenceStore;
import stub.backend.BackendServer;
import stub.backend.Store;

import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: opening screen, login, registration, password recovery (e-mail, SMS), session upkeep. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendSupport {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests write "token" and "placa" here directly to play a driver who already has a saved
     * session.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Before
    public void device() {
        // The screens take the country from the SIM: loginWithArgentinePlateInOneField sets "ar"
        // and gets the one-field Argentine plate instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("br");
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // process start; Robolectric makes providers lazily
        // Login and registration tests later wait for this exact value to show up as the driver's
        // regId on the backend.
        prefs.putValue("tokenFcm", "fcm-device-1");
    }

    // ---- what the driver does ----

    private static void type(Activity a, int id, String text) {
        // The cast throws if the id is not an EditText, which surfaces a wrong id at once.
        EditText e = (EditText) a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // the tap; Robolectric keeps getCurrentFocus() apart from view focus
        e.setText(text);
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an AlertDialog; waitDialog checks instanceof
        // before reading it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        // Idling the main looper runs what the button posted, such as starting the next activity,
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitDialog(String text) {
        // The text is a substring match, so tests pass only a fragment of the Portuguese message.
        // A dialog that is dismissed or of another class keeps the wait going.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing() && dialogText().contains(text));
    }

    private static void pick(String text) {
        // Every chooser these tests use (state, vehicle type, body, tracker, year) is read from
        // the lvPaises list of the latest dialog.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPaises);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().equals(text)) { lv.performItemClick(null, i, i); return; }
        fail("no " + text);
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so successive calls check
        // successive launches. When nothing was started it gives null, and the test fails on
        // getComponent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String page(Activity a) {
        // Each page of the ViewFlipper carries its number, "1" to "4", as its tag.
        return ((ViewFlipper) a.findViewById(R.id.vfCadastrar)).getCurrentView().getTag().toString();
    }

    /**
     * The plate goes in as two Brazilian fields, letters then digits. The method taps Entrar and
     * returns at once, so the caller waits for the outcome.
     */
    private ActivityLogin login(String p1, String p2, String senha) {
        ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(a, R.id.editPlaca, p1);
        type(a, R.id.editPlaca2, p2);
        type(a, R.id.editCadastroSenha1, senha);
        a.findViewById(R.id.btEntrar).performClick();
        return a;
    }

    // ---- one test per job ----

    @Test
    public void openingScreenTurnsSlidesAndLeadsIn() {
        ActivityAbertura a = Robolectric.buildActivity(ActivityAbertura.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerAbertura);
        // The slides are turned by a Timer thread (see openingScreenStopsTurningSlidesOnceClosed),
        // so after advancing the looper clock the test still polls until page 1 shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitUntil(() -> pager.getCurrentItem() == 1);
        a.findViewById(R.id.btAberturaEntrar).performClick();
        next(a, ActivityLogin.class);
        // A new opening screen is built because the first one has already moved on to login.
        a = Robolectric.buildActivity(ActivityAbertura.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        a.findViewById(R.id.btAberturaCadastrar).performClick();
        assertEquals("Brasil", next(a, Cadastro.class).getStringExtra("pais"));

        prefs.putValue("token", "tok-abc1234");
        prefs.putValue("placa", "ABC-1234");
        // With a token and plate stored, the opening screen skips straight to Checkin with the
        // token and finishes itself.
        a = Robolectric.buildActivity(ActivityAbertura.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("tok-abc1234", next(a, Checkin.class).getStringExtra("token"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginStoresSessionRegistersDeviceAndOpensHome() {
        ActivityLogin a = login("ABC", "1234", "senha123");
        waitUntil(a::isFinishing);
        Intent home = next(a, Checkin.class);
        // The backend keys drivers by plate without the hyphen, while the app stores "ABC-1234".
        Store.Motorista d = backend.state().porPlaca("ABC1234");
        assertTrue(d.tokens.contains(prefs.getValue("token")));
        assertEquals(prefs.getValue("token"), home.getStringExtra("token"));
        assertEquals("ABC-1234", prefs.getValue("placa"));
        assertEquals("Brasil", prefs.getValue("pais"));
        // The device's FCM token reaches the backend after home has opened, so it is polled rather
        // than asserted.
        waitUntil(() -> "fcm-device-1".equals(d.regId));
    }

    @Test
    public void registrationOverFourPagesCreatesAccountAndOpensHome() {
        Intent home = registerThroughApp();
        Store.Motorista d = backend.state().porPlaca("NEW4321");
        assertEquals("NEW-4321", home.getStringExtra("placa"));
        assertTrue(d.tokens.contains(prefs.getValue("token")));
        // The fields read name, password, city, state, vehicle type, body, tracker and year, as
        // fillRegistration fills them: city 5214 in state 25 for São Paulo, then Carreta, Baú, Sim
        // and 2018 by their stored values.
        assertEquals("Pedro Alves|segredo1|5214|25|2|7|1|2018", String.join("|", d.nome, d.senha, d.cidade, d.estado, d.tipoveiculo, d.carroceria, d.rastreador, d.ano));
        // The eleven digits typed one by one are stored in the mask's form. Spinner positions 1
        // and 2 from fillRegistration are stored as type 2 and operator 3, with the Brazilian
        // "+55".
        assertEquals("(11) 98765-4321|2|3|+55", d.telefones.get(0).numero + "|" + d.telefones.get(0).tipo + "|" + d.telefones.get(0).operadora + "|" + d.telefones.get(0).ddi);
        // The device record is kept apart from the driver, under the unhyphenated plate.
        waitUntil(() -> backend.state().dispositivos.containsKey("NEW4321"));
        waitUntil(() -> "fcm-device-1".equals(d.regId));
    }

    @Test
    public void registrationFromHomeAddVehicleOpens() {
        prefs.putValue("token", "tok-abc1234");
        prefs.putValue("placa", "ABC-1234");
        Checkin home = Robolectric.buildActivity(Checkin.class,
                new Intent(app, Checkin.class).putExtra("token", "tok-abc1234").putExtra("placa", "ABC-1234")).setup().get();
        // performClick is retried on each poll and returns true only once a click listener is set.
        // peekNextStartedActivity leaves the intent queued for next().
        waitUntil(() -> home.findViewById(R.id.layoutAddVeiculo).performClick() // rows answer once home's data is in
                && shadowOf(home).peekNextStartedActivity() != null);
        Intent add = next(home, Cadastro.class);
        Cadastro c = Robolectric.buildActivity(Cadastro.class, add).setup().get();
        // A registration opened from home shows the plate mask row.
        assertEquals(View.VISIBLE, c.findViewById(R.id.llPlacaMask).getVisibility());
    }

    @Test
    public void recoveryByEmailSendsPasswordThenGoesToLogin() {
        backend.state().porPlaca("ABC1234").email = "joao+fretes@example.com"; // a "+" reaches the server as typed
        RecuperarSenha r = Robolectric.buildActivity(RecuperarSenha.class, new Intent(app, RecuperarSenha.class).putExtra("pais", "Brasil")).setup().get();
        type(r, R.id.editPlacaRecuperar, "ABC-1234");
        type(r, R.id.editEmailRecuperar, "joao+fretes@example.com");
        r.findViewById(R.id.btRecuperarEmail).performClick();
        waitDialog("Enviamos sua senha");
        // The first outbox message is the mail. Its text must hold "senha123", the same password
        // the login tests use for ABC1234.
        BackendServer.Message mail = backend.outbox().get(0);
        assertEquals("email joao+fretes@example.com", mail.kind + " " + mail.to);
        assertTrue(mail.text.contains("senha123"));
        // Confirming leads to login and closes the recovery screen.
        press(DialogInterface.BUTTON_POSITIVE);
        next(r, ActivityLogin.class);
        assertTrue(r.isFinishing());
    }

    @Test
    public void recoveryBySmsSetsNewPasswordThatLogsIn() {
        // The line number plus READ_PHONE_STATE let the screen prefill the phone field, as
        // asserted after the SMS offer.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("11987654321");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RecuperarSenha r = Robolectric.buildActivity(RecuperarSenha.class, new Intent(app, RecuperarSenha.class).putExtra("pais", "Brasil")).setup().get();
        type(r, R.id.editPlacaRecuperar, "ABC1234");
        // An e-mail that does not match the account turns the recovery into the SMS offer.
        type(r, R.id.editEmailRecuperar, "antigo@example.com");
        r.findViewById(R.id.btRecuperarEmail).performClick();
        waitDialog("Recupere sua senha por SMS");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("11987654321", ((EditText) r.findViewById(R.id.editTelefoneRecuperar)).getText().toString());
        r.findViewById(R.id.btEnviarSms).performClick();
        waitDialog("Enviamos um código");
        press(DialogInterface.BUTTON_POSITIVE);
        // The code is read from the backend's outbox, as the driver would read the SMS.
        type(r, R.id.editCodigoSms, backend.outbox().get(0).code);
        r.findViewById(R.id.btVerificarCodigo).performClick();
        // Child 3 of the flipper is the new-password page, shown once the code checks out.
        waitUntil(() -> ((ViewFlipper) r.findViewById(R.id.vfRecuperar)).getDisplayedChild() == 3);
        type(r, R.id.editNovaSenha, "nova1234");
        type(r, R.id.editConfirmaSenha, "nova1234");
        r.findViewById(R.id.btAlterarSenha).performClick();
        waitDialog("Senha alterada");
        // No line of the backend's access log may contain the new password.
        for (String line : backend.accessLog()) assertFalse(line, line.contains("nova1234"));
        press(DialogInterface.BUTTON_POSITIVE);
        next(r, ActivityLogin.class);

        // The changed password must then work for a normal login.
        ActivityLogin a = login("ABC", "1234", "nova1234");
        waitUntil(a::isFinishing);
        next(a, Checkin.class);
    }

    @Test
    public void sessionUpkeepRenewsTokenAndKeepsOnePlateAccount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AccountManager am = AccountManager.get(app);
        // An account under another plate already exists on the device; after upkeep exactly one
        // must remain, named with the hyphenated plate.
        am.addAccountExplicitly(new Account("XYZ-9876", "cargoline.example"), null, null);
        prefs.putValue("token", "tok-abc1234");
        prefs.putValue("placa", "ABC1234"); // a plate not in the AAA-9999 form the account is named by
        // Back from the freight list: Checkin gets the token only, so its plate and the stored one differ
        Robolectric.buildActivity(Checkin.class, new Intent(app, Checkin.class).putExtra("token", "tok-abc1234")).setup();
        // The stored plate is rewritten to "ABC-1234" as part of upkeep, so that change marks it
        // done.
        waitUntil(() -> prefs.getValue("placa").equals("ABC-1234"));
        String renewed = prefs.getValue("token");
        assertNotEquals("tok-abc1234", renewed);
        // The renewed token must differ from the old one and be known to the backend.
        assertTrue(backend.state().porPlaca("ABC1234").tokens.contains(renewed));
        Account[] kept = am.getAccountsByType("cargoline.example");
        assertEquals(1, kept.length);
        assertEquals("ABC-1234", kept[0].name);
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void loginRefusesOnScreenAndOffersTheWayOn() {
        // "AB" is too short for the first plate field. The error sits on a hidden TextView, and no
        // request is made.
        ActivityLogin a = login("AB", "1234", "senha123");
        assertNotNull(((TextView) a.findViewById(R.id.tvInvisiblePlaca1)).getError());
        // A password of spaces only is refused as blank.
        a = login("ABC", "1234", "  ");
        assertNotNull(((TextView) a.findViewById(R.id.tvInvisibleSenha)).getError());
        // The driver still has a single token, so neither refused try reached the backend's login.
        assertTrue(backend.state().porPlaca("ABC1234").tokens.size() == 1);

        a = login("QQQ", "0000", "senha123");
        waitDialog("não está cadastrada");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent cad = next(a, Cadastro.class);
        // The unregistered plate's dialog opens registration with both plate halves and the
        // country filled in.
        assertEquals("QQQ0000Brasil", cad.getStringExtra("placa1") + cad.getStringExtra("placa2") + cad.getStringExtra("pais"));

        a = login("ABC", "1234", "errada1");
        waitDialog("Senha incorreta");
        press(DialogInterface.BUTTON_POSITIVE);
        // A wrong password's dialog opens recovery for the same country.
        assertEquals("Brasil", next(a, RecuperarSenha.class).getStringExtra("pais"));

        String url = System.getProperty("garverix.baseUrl");
        // Port 1 on loopback forces a connection failure. The URL is put back before confirming,
        // so later requests reach the backend.
        System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
        ActivityLogin offline = login("ABC", "1234", "senha123");
        waitDialog(app.getString(R.string.msg_semconexao));
        System.setProperty("garverix.baseUrl", url);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(offline::isFinishing);
        // After the no-connection dialog is confirmed, login still finishes into Checkin.
        next(offline, Checkin.class);
    }

    @Test
    public void loginWithArgentinePlateInOneField() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ar");
        ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPlacaArg).getVisibility());
        type(a, R.id.editPlacaArg, "AB123CD");
        type(a, R.id.editCadastroSenha1, "clave789");
        a.findViewById(R.id.btEntrar).performClick();
        waitUntil(a::isFinishing);
        // The Argentine plate is stored as typed, with no hyphen, and the country as Argentina.
        assertEquals("AB123CD|Argentina", prefs.getValue("placa") + "|" + prefs.getValue("pais"));
    }

    @Test
    public void registrationBackendRefusalsSendBackToTheRightPage() {
        // ABC-1234 already exists on the backend, so the plate page is refused and stays on page 1
        // with its plate options shown.
        Cadastro c = Robolectric.buildActivity(Cadastro.class, new Intent(app, Cadastro.class).putExtra("pais", "Brasil")).setup().get();
        type(c, R.id.editPlaca, "ABC");
        type(c, R.id.editPlaca2, "1234");
        type(c, R.id.editCadastroSenha1, "segredo1");
        c.findViewById(R.id.btCadastroVeiculo).performClick();
        waitDialog("já está cadastrada");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, c.findViewById(R.id.layoutOpcoesPlaca).getVisibility());
        assertEquals("1", page(c));

        backend.state().cidade(5214).estado = 17; // the server files São Paulo under another state
        fillRegistration(c, "11987654321");
        // A city whose state differs on the server sends the driver back to page 3.
        waitDialog("Confira o estado e a cidade");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", page(c));
        backend.state().cidade(5214).estado = 25;
        // With the state put back, page 3 passes again.
        c.findViewById(R.id.btCadastroPessoal).performClick();
        assertEquals("4", page(c));
        // a number the screen's rules let through but the server can't use: Argentine card, few digits
        c.onBackPressed();
        // Two backs from page 4 return to the phone page.
        c.onBackPressed();
        View card = ((ViewGroup) c.findViewById(R.id.llTelefones)).getChildAt(0);
        // Tapping the DDD area opens a dialog holding the country spinner.
        card.findViewById(R.id.llDDD).performClick();
        // this listener selects its own spinner again, which Robolectric's stand-in selection would re-enter
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spPais)).setSelection(1); // Argentina
        shadowOf(Looper.getMainLooper()).idle();
        // The property is cleared right after the looper runs, so only this one selection uses it.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ((Spinner) card.findViewById(R.id.spTipo)).setSelection(3);
        ((EditText) card.findViewById(R.id.editCadastroCelular)).setText("12-34-56-7");
        // These clicks pass pages 2, 3 and 4 in turn and submit the registration.
        c.findViewById(R.id.btCadastroContato).performClick();
        c.findViewById(R.id.btCadastroPessoal).performClick();
        c.findViewById(R.id.btCadastroAutenticacao).performClick();
        waitDialog("Confira os telefones");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", page(c));
        // The phone refusal lands on page 2, and no account was created.
        assertNull(backend.state().porPlaca("NEW4321"));
    }

    /** AppUtils.validatePhones (issue 2), through Cadastro's phone cards. */
    @Test
    public void phoneRules() {
        Cadastro c = Robolectric.buildActivity(Cadastro.class, new Intent(app, Cadastro.class).putExtra("pais", "Brasil")).setup().get();
        // avancarPagina moves to page 2 directly, with no plate check.
        c.avancarPagina();
        shadowOf(Looper.getMainLooper()).idle();
        View card = ((ViewGroup) c.findViewById(R.id.llTelefones)).getChildAt(0);
        EditText fone = (EditText) card.findViewById(R.id.editCadastroCelular);
        Spinner tipo = (Spinner) card.findViewById(R.id.spTipo), operadora = (Spinner) card.findViewById(R.id.spOperadora);
        TextView tipoErr = (TextView) card.findViewById(R.id.tvInvisibleTipoTelefone), opErr = (TextView) card.findViewById(R.id.tvInvisibleOperadoraTelefone);

        assertFalse(c.validarContato()); // empty
        assertNotNull(fone.getError());
        // Typed one character at a time, the ten digits come out as fourteen characters in the
        // mask.
        for (char ch : "1133334444".toCharArray()) fone.append(String.valueOf(ch));
        assertEquals("(11) 3333-4444", fone.getText().toString()); // 14: the Brazilian minimum
        assertFalse(c.validarContato()); // no type
        assertNotNull(tipoErr.getError());
        // Each selection is followed by idling, so the spinner's listener runs before
        // validarContato reads it.
        tipo.setSelection(1); // Celular without operator
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.validarContato());
        assertNotNull(opErr.getError());
        tipo.setSelection(3); // Fixo needs no operator
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.validarContato());
        // The field's tag holds the country; for "Argentina" ten characters are needed, so nine
        // fail and ten pass.
        fone.setTag("Argentina"); // other countries: 10 characters
        fone.setText("123456789");
        assertFalse(c.validarContato());
        fone.setText("1234567890");
        assertTrue(c.validarContato());
        card.findViewById(R.id.errorPhoneNumber).setVisibility(View.VISIBLE); // the mask flagged the number
        assertFalse(c.validarContato());
    }

    @Test
    public void recoveryRefusalsAreSaid() {
        RecuperarSenha r = Robolectric.buildActivity(RecuperarSenha.class, new Intent(app, RecuperarSenha.class).putExtra("pais", "Brasil")).setup().get();
        // An unknown plate is refused before any e-mail check.
        type(r, R.id.editPlacaRecuperar, "QQQ0000");
        type(r, R.id.editEmailRecuperar, "joao@example.com");
        r.findViewById(R.id.btRecuperarEmail).performClick();
        waitDialog("não está cadastrada");
        press(DialogInterface.BUTTON_POSITIVE);

        // XYZ9876 exists, but with another e-mail, so the e-mail is refused and the SMS page
        // follows.
        type(r, R.id.editPlacaRecuperar, "XYZ9876");
        type(r, R.id.editEmailRecuperar, "joao@example.com");
        r.findViewById(R.id.btRecuperarEmail).performClick();
        waitDialog("O e-mail não confere");
        press(DialogInterface.BUTTON_POSITIVE);
        EditText tel = (EditText) r.findViewById(R.id.editTelefoneRecuperar);
        // This number differs from the one on record, so the SMS is refused.
        tel.setText("41999990000");
        r.findViewById(R.id.btEnviarSms).performClick();
        waitDialog("não confere com o cadastro");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((ViewFlipper) r.findViewById(R.id.vfRecuperar)).getDisplayedChild());
        // The flipper stays on child 1, and no refusal sent any mail or SMS.
        assertTrue(backend.outbox().isEmpty());
    }

    /** Registers NEW-4321 over Cadastro's four pages, as a new driver does; gives the home's intent. */
    public static Intent registerThroughApp() {
        Cadastro c = Robolectric.buildActivity(Cadastro.class,
                new Intent(RuntimeEnvironment.getApplication(), Cadastro.class).putExtra("pais", "Brasil")).setup().get();
        fillRegistration(c, "11987654321");
        // The success dialog's button leads to Checkin, whose intent is returned.
        waitDialog("Seu veículo foi cadastrado");
        press(DialogInterface.BUTTON_POSITIVE);
        return next(c, Checkin.class);
    }

    /** Pages 1 to 4 of the registration, as a Brazilian driver fills them in (plate NEW 4321). */
    private static void fillRegistration(Cadastro c, String phone) {
        type(c, R.id.editPlaca, "NEW");
        type(c, R.id.editPlaca2, "4321");
        type(c, R.id.editCadastroSenha1, "segredo1");
        c.findViewById(R.id.btCadastroVeiculo).performClick();
        // The plate is checked on the backend before page 2 shows, so the page change is awaited.
        waitUntil(() -> page(c).equals("2"));
        View card = ((ViewGroup) c.findViewById(R.id.llTelefones)).getChildAt(0);
        ((Spinner) card.findViewById(R.id.spTipo)).setSelection(1);
        ((Spinner) card.findViewById(R.id.spOperadora)).setSelection(2);
        // Idling lets both spinners' listeners run before the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        EditText fone = (EditText) card.findViewById(R.id.editCadastroCelular);
        // The field is cleared so the mask formats only the digits typed here.
        fone.setText("");
        for (char ch : phone.toCharArray()) fone.append(String.valueOf(ch));
        c.findViewById(R.id.btCadastroContato).performClick();
        assertEquals("3", page(c));
        type(c, R.id.editCadastroNome, "Pedro Alves");
        // The state is chosen through the same list dialog that pick reads.
        c.findViewById(R.id.editCadastroEstado).performClick();
        pick("São Paulo");
        AutoCompleteTextView cidade = (AutoCompleteTextView) c.findViewById(R.id.editTextEstadoEmpresas);
        cidade.setText("São Paulo");
        // City suggestions arrive after the state is chosen, so the dropdown opens only once the
        // adapter has entries.
        waitUntil(() -> cidade.getAdapter().getCount() > 0);
        cidade.showDropDown();
        ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first suggestion is clicked from the popup's ListView, with a row view built by its
        // adapter.
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
        c.findViewById(R.id.btCadastroPessoal).performClick();
        assertEquals("4", page(c));
        c.findViewById(R.id.etTipoVeiculo).performClick();
        pick("Carreta");
        c.findViewById(R.id.etCarroceria).performClick();
        pick("Baú");
        c.findViewById(R.id.etRastreador).performClick();
        pick("Sim");
        c.findViewById(R.id.etAno).performClick();
        pick("2018");
        // This submits the registration; callers wait for the dialog that follows.
        c.findViewById(R.id.btCadastroAutenticacao).performClick();
    }

    @Test
    public void openingScreenStopsTurningSlidesOnceClosed() {
        // New threads are found by taking a snapshot before setup. java.util.Timer names its
        // threads "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ActivityAbertura> a = Robolectric.buildActivity(ActivityAbertura.class, new Intent(Intent.ACTION_MAIN)).setup();
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        // Exactly one timer starts per opening screen, and it must end once the activity is
        // destroyed.
        assertEquals(1, timers.size());
        a.pause().stop().destroy();
        waitUntil(() -> !timers.get(0).isAlive());
    }

    @Test
    public void loginLeftWithNoFieldFocusedCloses() {
        // Taking the login screen through to destroyed with no field ever focused must complete
        // without throwing.
        assertTrue(Robolectric.buildActivity(ActivityLogin.class).setup().pause().stop().destroy().get().isDestroyed());
    }

    @Test
    public void registrationScreenRotatedMidRequestShowsNoResultOnIt() {
        Intent start = new Intent(app, Cadastro.class).putExtra("pais", "Brasil");
        ActivityController<Cadastro> plate = Robolectric.buildActivity(Cadastro.class, start).setup();
        type(plate.get(), R.id.editPlaca, "ABC");
        type(plate.get(), R.id.editPlaca2, "1234"); // already registered
        type(plate.get(), R.id.editCadastroSenha1, "segredo1");
        plate.get().findViewById(R.id.btCadastroVeiculo).performClick();
        // The dialog shown while the plate is checked.
        Dialog checking = ShadowDialog.getLatestDialog();
        plate.pause().stop().destroy(); // a rotation: destroyed, not finishing
        // finishTasks runs the pending backend work. The latest dialog being the same one shows no
        // result dialog was opened for the destroyed screen.
        finishTasks();
        assertSame(checking, ShadowDialog.getLatestDialog());

        ActivityController<Cadastro> register = Robolectric.buildActivity(Cadastro.class, start).setup();
        fillRegistration(register.get(), "11987654321");
        Dialog registering = ShadowDialog.getLatestDialog();
        register.pause().stop().destroy();
        finishTasks();
        // The registration still reached the backend even though its screen was gone.
        assertNotNull(backend.state().porPlaca("NEW4321"));
        assertSame(registering, ShadowDialog.getLatestDialog());
    }

    @Test
    public void argentineRegistrationChecksItsOwnPlate() {
        Cadastro c = Robolectric.buildActivity(Cadastro.class, new Intent(app, Cadastro.class).putExtra("pais", "Argentina")).setup().get();
        type(c, R.id.editPlacaArg, "AB");
        type(c, R.id.editCadastroSenha1, "segredo1");
        c.findViewById(R.id.btCadastroVeiculo).performClick();
        // "AB" is refused on screen as too short, with no request.
        assertNotNull(((TextView) c.findViewById(R.id.tvInvisibleArg)).getError()); // too short

        type(c, R.id.editPlacaArg, "AB123CD");
        type(c, R.id.editCadastroSenha1, "segredo1");
        String url = System.getProperty("garverix.baseUrl");
        // The unreachable URL makes the plate check fail and offer a retry.
        System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
        c.findViewById(R.id.btCadastroVeiculo).performClick();
        waitDialog("Verifique sua conexão");
        System.setProperty("garverix.baseUrl", url);
        press(DialogInterface.BUTTON_POSITIVE); // Tentar novamente
        waitDialog("já está cadastrada");
        // Retrying after the URL is restored reaches the backend, where AB123CD already exists,
        // and the full message names the plate.
        assertEquals("A placa AB123CD já está cadastrada.", dialogText());
    }
}
