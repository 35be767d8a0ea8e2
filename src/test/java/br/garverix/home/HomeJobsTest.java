/*
 * Robolectric tests for the home screen (Checkin), its server notice, the check-in screen
 * (Localizacao), checkout, logout, the no-connection screen and LocationService, run against the
 * backend state reached through the inherited backend field. Each test starts with fine location
 * granted, arranges the driver records or preferences, and builds screens from Intents the app
 * itself started. home() stores the token and plate and waits until the status line starts with
 * "Checkin", which the tests treat as the status reply having been applied. Dialog helpers act on
 * the latest dialog, so they must follow the click that opens it.
 */
package br.garverix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.Cargas;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.Localizacao;
import br.garverix.atividades.SemConexao;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.construtores.Filtro;
import br.garverix.gps.LocationService;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.preferences.PreferenceStore;
import stub.backend.Store;

/** Home (Checkin), its server notice, check-in, checkout, logout and the location service. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends BackendSupport {

    /**
     * Both fields are created per test instance and share the Robolectric application, so the
     * preferences are the same store the screens read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Before
    public void grantLocation() {
        // Runs before every test; the permission test later revokes it to reach the explanation
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Home as after login: token and plate stored, status loaded. */
    private Checkin home(String token, String placa) {
        prefs.putValue("token", token);
        prefs.putValue("placa", placa);
        Checkin a = Robolectric.buildActivity(Checkin.class,
                new Intent(app, Checkin.class).putExtra("token", token).putExtra("placa", placa)).setup().get();
        // The status line starts with "Checkin" both when a check-in is active and when none
        // exists, so this wait covers both drivers.
        waitUntil(() -> text(a, R.id.textStatusCheckin).startsWith("Checkin"));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Store.Motorista driver(String placa) {
        // Looks the driver up by plate in the current backend state; changes to the returned
        // record reach the backend state directly.
        return backend.state().porPlaca(placa);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // waitUntil is given a condition that already holds, so the helper returns once whatever
        // waitUntil does before its first check has run.
        waitUntil(() -> true);
    }

    private static void pick(int position) {
        // The picker's ListView is lvPaises in the latest dialog; the click passes no view and
        // reuses the position as the row id.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPaises);
        list.performItemClick(null, position, position);
    }

    private Localizacao checkinScreen() {
        // The "localizacao" extra is the string "null", not a null value; this opens the check-in
        // screen for the driver without a check-in.
        return Robolectric.buildActivity(Localizacao.class, new Intent(app, Localizacao.class)
                .putExtra("token", "tok-xyz9876").putExtra("pais", "brasileiro").putExtra("localizacao", "null")).setup().get();
    }

    // ---- one test per job ----

    @Test
    public void homeShowsActiveCheckinCountersAndRefreshes() {
        Checkin a = home("tok-abc1234", "ABC1234");

        assertEquals("Checkin ativo em São Paulo/SP", text(a, R.id.textStatusCheckin));
        assertEquals("Expira em 24 hora(s)", text(a, R.id.textStatusDescrCheckin));
        // 13 freights and 5 openings are the counts the backend returns for this driver.
        assertEquals("13", text(a, R.id.tvTotalFretes));
        assertEquals("5", text(a, R.id.tvTotalVagas));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMeusCartoes).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAgregar).getVisibility());
        // Loading the status also stores the driver's nationality in preferences.
        assertEquals("brasileiro", prefs.getValue("pais"));

        // The search item relaunches Checkin with the same token and finishes the current one.
        shadowOf(a).clickMenuItem(R.id.action_search);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(Checkin.class.getName(), again.getComponent().getClassName());
        assertEquals("tok-abc1234", again.getStringExtra("token"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticeShownWithItsColoursAndItsScreenLinkOpensAndIsReported() {
        Checkin a = home("tok-abc1234", "ABC1234");
        // The notice layout exists only once the notice reply has arrived, so its lookup is polled
        // rather than read once.
        waitUntil(() -> a.findViewById(R.id.avisosLayout) != null);

        assertEquals(View.VISIBLE, a.findViewById(R.id.avisosLayout).getVisibility());
        assertEquals("Bem-vindo!", text(a, R.id.tituloAviso));
        assertEquals("Ver fretes", text(a, R.id.botaoOneAvisos));
        assertEquals("Depois", text(a, R.id.botaoTwoAvisos));
        // The expected values are ARGB: opaque white background, dark grey title, blue first
        // button.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) a.findViewById(R.id.backgroundColorAviso).getBackground()).getColor());
        assertEquals(0xFF212121, ((TextView) a.findViewById(R.id.tituloAviso)).getCurrentTextColor());
        assertEquals(0xFF1565C0, ((TextView) a.findViewById(R.id.botaoOneAvisos)).getCurrentTextColor());

        a.findViewById(R.id.botaoOneAvisosLayout).performClick();
        Intent screen = shadowOf(a).getNextStartedActivity();
        assertEquals(Cargas.class.getName(), screen.getComponent().getClassName());
        assertEquals("tok-abc1234", screen.getStringExtra("token"));
        // Building the Cargas screen the link started is part of the flow; the notice is then
        // expected to close and be recorded.
        Robolectric.buildActivity(Cargas.class, screen).setup();

        waitUntil(() -> a.findViewById(R.id.avisosLayout).getVisibility() == View.GONE);
        // The notice with id "1" is recorded as disabled for this driver.
        assertTrue(driver("ABC1234").avisosDesativados.contains("1"));
    }

    @Test
    public void checkinFromHomeWithStateCityAndDestinationOpensFreightList() {
        Checkin a = home("tok-xyz9876", "XYZ9876");
        assertEquals("Checkin não realizado", text(a, R.id.textStatusCheckin));
        a.findViewById(R.id.layoutCheckin).performClick();
        Localizacao l = Robolectric.buildActivity(Localizacao.class, shadowOf(a).getNextStartedActivity()).setup().get();

        l.findViewById(R.id.editCadastroEstado).performClick();
        // The state position comes from EstadoRepository, so the test does not depend on the order
        // of the state list.
        pick(new EstadoRepository().getPosition("São Paulo"));
        AutoCompleteTextView city = (AutoCompleteTextView) l.findViewById(R.id.editTextEstadoEmpresas);
        city.setText("Campinas");
        // Typing narrows the city suggestions; fewer than 10 is taken to mean the Campinas filter
        // has been applied.
        waitUntil(() -> city.getAdapter().getCount() < 10);
        // Opening the drop-down, selecting row 0 and completing stands in for tapping the first
        // suggestion.
        city.showDropDown();
        city.setListSelection(0);
        city.performCompletion();
        l.findViewById(R.id.editCadastroDestino).performClick();
        pick(6); // "Sul"
        l.findViewById(R.id.btnLocalizacaoSalvar).performClick();

        waitUntil(l::isFinishing);
        Intent list = shadowOf(l).getNextStartedActivity();
        assertEquals(Cargas.class.getName(), list.getComponent().getClassName());
        // The list Intent carries "city/state name", not the state abbreviation.
        assertEquals("Campinas/São Paulo", list.getStringExtra("localizacao"));
        Store.Checkin c = driver("XYZ9876").checkin;
        // 2626 is the city id the backend stores for Campinas; origem "1" is the Brazil origin.
        assertEquals(2626, c.cidade);
        assertEquals("Sul", c.destino);
        assertEquals("1", c.origem);
        // The first of the driver's keys is stored as keylistagem.
        assertEquals(driver("XYZ9876").keys[0], prefs.getValue("keylistagem"));
    }

    @Test
    public void checkoutLeavesHomeWithoutCheckinAndClearsTheFilter() {
        // A filter with radius 300 and state "17" is stored first, so the reset after checkout is
        // visible.
        Filtro saved = new Filtro();
        saved.setRaio(300);
        saved.setCodEstado("17");
        prefs.saveFiltro(saved);
        Checkin a = home("tok-abc1234", "ABC1234");

        a.findViewById(R.id.layoutCheckout).performClick();
        waitUntil(a::isFinishing);

        assertNull(driver("ABC1234").checkin);
        // After checkout the filter is back to radius 80 and state "-1".
        assertEquals(80, prefs.loadFiltro().getRaio());
        assertEquals("-1", prefs.loadFiltro().getCodEstado());
        // Checkout finishes the screen and starts a new Checkin; that one shows no check-in and
        // hides the checkout row.
        Checkin again = Robolectric.buildActivity(Checkin.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(again, R.id.textStatusCheckin).startsWith("Checkin"));
        assertEquals("Checkin não realizado", text(again, R.id.textStatusCheckin));
        assertEquals(View.GONE, again.findViewById(R.id.layoutCheckout).getVisibility());
    }

    @Test
    public void logoutClearsSessionDropsTokenAtBackendAndStopsLocationService() {
        prefs.putValue("tokenFcm", "fcm-abc");
        // The backend holds the same push token the phone stored, so logout can be checked to
        // clear it.
        driver("ABC1234").regId = "fcm-abc";
        Checkin a = home("tok-abc1234", "ABC1234");

        a.findViewById(R.id.layoutSair).performClick();
        // The positive button confirms logout in the dialog the click opened.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(ActivityAbertura.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Token and plate are emptied, not removed; getValue then gives "".
        assertEquals("", prefs.getValue("token"));
        assertEquals("", prefs.getValue("placa"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The push token is cleared at the backend, and the session token below is dropped from
        // the driver's list.
        waitUntil(() -> driver("ABC1234").regId == null);
        assertFalse(driver("ABC1234").tokens.contains("tok-abc1234"));
    }

    @Test
    public void homeStartsLocationServiceAsksPermissionAndSetsExpiryAlarm() {
        // With the permission denied, opening home shows the explanation dialog before any
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The alarm time is checked against this start: e.g. start + 86,400,000 ms, within 60,000
        // ms either way.
        long start = System.currentTimeMillis();
        Checkin a = home("tok-abc1234", "ABC1234");

        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's PendingIntent carries the action EXECUTAR_ALARME.
        assertEquals("EXECUTAR_ALARME", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(Math.abs(alarm.triggerAtTime - start - 24 * 3600_000L) < 60_000);

        press(DialogInterface.BUTTON_POSITIVE); // "continuar" on the permission explanation
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix at -22.9, -47.06 is made the last known location before the service runs.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.9);
        here.setLongitude(-47.06);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The service stores the fix as "latitude,longitude" in preferences.
        assertEquals("-22.9,-47.06", prefs.getValue("coordinates"));
    }

    // ---- rules and error paths ----

    @Test
    public void homeRowsAndCountersFollowCountryChatAndTotals() {
        // Opened without a plate and before any status arrives; tapping checkout then shows the
        // waiting message instead of checking out.
        Checkin early = Robolectric.buildActivity(Checkin.class,
                new Intent(app, Checkin.class).putExtra("token", "tok-ab123cd")).setup().get();
        early.findViewById(R.id.layoutCheckout).performClick();
        assertEquals("Carregando checkin. Aguarde...", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        Store st = backend.state();
        // Adding 100 copies of the first opening pushes the count past 99, which home shows as
        // "99+".
        for (int i = 0; i < 100; i++) {
            st.vagas.add(st.vagas.get(0));
        }
        // atendimento "0" is expected to hide the support row llAtendimento.
        st.config.atendimento = "0";
        Checkin a = home("tok-ab123cd", "AB123CD");

        assertEquals("Checkin não realizado", text(a, R.id.textStatusCheckin));
        assertEquals("99+", text(a, R.id.tvTotalVagas));
        // For this driver, with no check-in and the totals above, every listed row is hidden.
        for (int row : new int[] {R.id.layoutMeusCartoes, R.id.layoutAgregar, R.id.llAtendimento, R.id.layoutFretes, R.id.layoutCheckout}) {
            assertEquals(View.GONE, a.findViewById(row).getVisibility());
        }
    }

    @Test
    public void homeWithoutBackendGoesToNoConnectionScreenAndBack() {
        String url = System.getProperty("garverix.baseUrl");
        // The property is put back only after the error dialog appears, so the retry from
        // SemConexao reaches the backend.
        System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
        prefs.putValue("token", "tok-abc1234");
        Checkin a = Robolectric.buildActivity(Checkin.class,
                new Intent(app, Checkin.class).putExtra("token", "tok-abc1234")).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        System.setProperty("garverix.baseUrl", url);

        assertEquals("Sem conexão com a internet", text(a, R.id.textStatusDescrCheckin));
        assertEquals(app.getString(R.string.msg_semconexao), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button of the no-connection dialog opens SemConexao.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent offline = shadowOf(a).getNextStartedActivity();
        assertEquals(SemConexao.class.getName(), offline.getComponent().getClassName());

        SemConexao s = Robolectric.buildActivity(SemConexao.class, offline).setup().get();
        // Retrying starts Checkin again, which now loads the active check-in.
        s.findViewById(R.id.btnTentarNovamente).performClick();
        Checkin back = Robolectric.buildActivity(Checkin.class, shadowOf(s).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(back, R.id.textStatusCheckin).startsWith("Checkin"));
        assertEquals("Checkin ativo em São Paulo/SP", text(back, R.id.textStatusCheckin));
    }

    @Test
    public void noticeWebAndAppLinksOpenTheirTargetsAndCloseReports() {
        Store.Aviso aviso = backend.state().avisos.get(0);
        aviso.botao1_acao = "https://www.example.com/oferta";
        aviso.botao2_acao = "packageapp://com.example.naoinstalado";
        Checkin a = home("tok-abc1234", "ABC1234");
        waitUntil(() -> a.findViewById(R.id.avisosLayout) != null);

        a.findViewById(R.id.botaoOneAvisosLayout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/oferta", web.getDataString());
        a.findViewById(R.id.botaoTwoAvisosLayout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.naoinstalado",
                shadowOf(a).getNextStartedActivity().getDataString());

        // The disabled list is emptied first so the wait below sees the record made by the close
        // button.
        driver("ABC1234").avisosDesativados.clear();
        a.findViewById(R.id.cancelLayout).performClick();
        waitUntil(() -> driver("ABC1234").avisosDesativados.contains("1"));
        waitUntil(() -> a.findViewById(R.id.avisosLayout).getVisibility() == View.GONE);
    }

    @Test
    public void checkinRefusesNoStateUnknownCityAndCityTheBackendDoesNotServe() {
        Localizacao l = checkinScreen();
        AutoCompleteTextView city = (AutoCompleteTextView) l.findViewById(R.id.editTextEstadoEmpresas);

        l.findViewById(R.id.btnLocalizacaoSalvar).performClick();
        // With no state chosen the error appears on tipoError.
        assertEquals("Selecione um estado", ((TextView) l.findViewById(R.id.tipoError)).getError().toString());

        l.findViewById(R.id.editCadastroEstado).performClick();
        pick(new EstadoRepository().getPosition("São Paulo"));
        city.setText("Xyzlândia");
        // An unknown city leaves the suggestion list empty, and saving marks the city field.
        waitUntil(() -> city.getAdapter().getCount() == 0);
        l.findViewById(R.id.btnLocalizacaoSalvar).performClick();
        assertEquals("Cidade não existe", city.getError().toString());

        city.setText("Sorocaba");
        // Sorocaba is a known city with one suggestion, but saving it brings a dialog whose
        // positive button reads btn_verificar; no check-in is stored and the screen stays open.
        waitUntil(() -> city.getAdapter().getCount() == 1);
        l.findViewById(R.id.btnLocalizacaoSalvar).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.btn_verificar), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(driver("XYZ9876").checkin);
        assertFalse(l.isFinishing());
    }

    @Test
    public void checkoutTheBackendRefusesShowsTheErrorAndClosesItsProgress() {
        Checkin a = home("tok-abc1234", "ABC1234");
        // The backend check-in is removed after home loaded it, so the checkout request reaches a
        // driver without a check-in.
        driver("ABC1234").checkin = null; // checked out elsewhere meanwhile

        a.findViewById(R.id.layoutCheckout).performClick();
        // "Tente novamente" in the status line marks the refused checkout.
        waitUntil(() -> text(a, R.id.textStatusCheckin).equals("Tente novamente"));

        assertTrue(dialog().isShowing());
        // Every dialog shown so far is checked: any ProgressDialog must be closed by now.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        assertFalse(a.isFinishing());
    }

    // ---- issue 23 ----

    @Test
    public void dismissedNoticeWaitsOnTheScreensClockNotItsThread() {
        Checkin a = home("tok-abc1234", "ABC1234");
        waitUntil(() -> a.findViewById(R.id.avisosLayout) != null);
        // uptimeMillis is Robolectric's scheduler clock, which moves only when the screen's posted
        // work is run.
        long start = SystemClock.uptimeMillis();
        a.findViewById(R.id.cancelLayout).performClick();
        waitUntil(() -> a.findViewById(R.id.avisosLayout).getVisibility() == View.GONE);
        // the notice stays its 2 s while the screen runs on; a sleep would hold the thread and not move this clock
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertTrue(driver("ABC1234").avisosDesativados.contains("1"));
    }
}
