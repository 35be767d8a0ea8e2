/*
 * Drives the app's push notices, in-app browser and chat end to end with Robolectric, against the
 * backend and the waitUntil helper inherited from BackendSupport. Before each test, logIn stores a
 * session token and a plate and keeps the NotificationManager, whose shadow lists what was posted.
 * push hands a JSON notice to MyFcmListenerService. The tests then replay a notification's content
 * intent into NotificationRedirect and check which screen it starts and with which extras. The
 * browser tests call the WebView's client callbacks by hand, and the chat test walks Checkin,
 * ActivityZopim and Cadastro through their lifecycle steps in a fixed order.
 */
package br.garverix.notificacoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.ChatLog;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.Browser;
import br.garverix.atividades.Cadastro;
import br.garverix.atividades.Cargas;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.NotificationRedirect;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.login.ActivityLogin;
import br.garverix.atividades.zopim.ActivityZopim;
import br.garverix.construtores.Filtro;
import br.garverix.fcm.MyFcmListenerService;
import br.garverix.fcm.MyInstanceIDListenerService;
import br.garverix.preferences.PreferenceStore;
import stub.backend.Store;

/**
 * Robolectric gives each test a fresh application, so the fields below are set up again for every
 * test by logIn.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBrowserChatJobsTest extends BackendSupport {

    /**
     * The current test's application; every screen and service below runs in it.
     */
    private Application app;
    /**
     * Preferences over app; tests write session values here and read saved filters back.
     */
    private PreferenceStore prefs;
    /**
     * Only read through its shadow, which lists the notifications the service posted.
     */
    private NotificationManager manager;

    /**
     * Runs before every test, so each one starts logged in; tok-abc1234 is also the token the
     * tests use to find the driver's record through porToken.
     */
    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        prefs.putValue("token", "tok-abc1234");
        prefs.putValue("placa", "ABC1234");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One start command (flags 0, start id 1) with the payload in the "Notice" extra; callers
     * assert straight after it, so the posting of the notification has already happened when
     * startCommand returns.
     */
    private void push(String notice) {
        Robolectric.buildService(MyFcmListenerService.class, new Intent().putExtra("Notice", notice)).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsNotificationAndTapOpensTarget() {
        push("{\"id\":\"7\",\"type\":\"1\",\"contenttitle\":\"Novos fretes\",\"contenttext\":\"Há fretes para você\","
                + "\"priority\":\"HIGH\",\"bigtext\":\"Três fretes saindo de São Paulo\",\"summarytext\":\"Cargovia\","
                + "\"acao\":\"class://br.garverix.atividades.Cargas\",\"idLastNotification\":\"77\","
                + "\"addaction\":[{\"text\":\"Ver fretes\",\"actionbutton\":\"class://br.garverix.atividades.Cargas\",\"icone\":\"listar\"}]}");

        // get(0) is the only notification posted in this test.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Novos fretes", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Há fretes para você", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Três fretes saindo de São Paulo", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Ver fretes", n.actions[0].title.toString());
        Store.Motorista m = backend.state().porToken("tok-abc1234");
        // The receipt reaches the backend after the fact, so the test polls until the driver's
        // ultimaNotificacao map holds 77 under receiverEnabled rather than asserting at once.
        waitUntil(() -> "77".equals(m.ultimaNotificacao.get("receiverEnabled")));

        // The content intent's saved Intent is what a tap would launch, and building
        // NotificationRedirect with it plays the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NotificationRedirect redirect = Robolectric.buildActivity(NotificationRedirect.class, tap).setup().get();
        // NotificationRedirect finishes once it has routed, so after this wait its next started
        // activity is available.
        waitUntil(redirect::isFinishing);
        Intent target = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Cargas.class.getName(), target.getComponent().getClassName());
        assertEquals("tok-abc1234", target.getStringExtra("token"));
        // Neither keyListagem nor localizacao is in the notice: the key must equal the first key
        // the backend holds for this driver, so routing asks the backend for session data before
        // starting Cargas.
        assertEquals(backend.state().chaves(m)[0], target.getStringExtra("keyListagem"));
        assertEquals("São Paulo/SP", target.getStringExtra("localizacao"));
    }

    @Test
    public void cancelAndFilterNotices() {
        // A saved filter of 300 km in state code 25 gives the later filtroFretes notice something
        // to reset.
        Filtro filtro = new Filtro();
        filtro.setRaio(300);
        filtro.setCodEstado("25");
        prefs.saveFiltro(filtro);
        // A minimal notice that is shown, with id 0 so that the type 3 notice below can cancel it
        // by that id.
        String shown = "{\"id\":\"0\",\"type\":\"1\",\"contenttitle\":\"A\",\"contenttext\":\"B\",\"priority\":\"LOW\",\"acao\":\"\",\"idLastNotification\":\"1\"}";
        push(shown);
        // Type 3 cancels the notice with the same id, so nothing is left in the notification list.
        push("{\"id\":\"0\",\"type\":\"3\"}");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        push(shown);
        // Type 2 carries no id at all and still removes the notice that was just shown again.
        push("{\"type\":\"2\"}");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // filtroFretes shows nothing; it replaces the stored filter, so radius 300 becomes 80 and
        // state code 25 becomes -1.
        push("{\"id\":\"5\",\"type\":\"filtroFretes\"}");
        assertEquals(80, prefs.loadFiltro().getRaio());
        assertEquals("-1", prefs.loadFiltro().getCodEstado());
    }

    @Test
    public void inboxNoticeAndTapWithoutSession() {
        StringBuilder linhas = new StringBuilder();
        // Seven JSON objects, "Frete 1" to "Frete 7", joined with commas for the addline array.
        for (int i = 1; i <= 7; i++) linhas.append(i > 1 ? "," : "").append("{\"line\":\"Frete ").append(i).append("\"}");
        // MAX priority together with addline gives an inbox-style notice.
        push("{\"id\":\"8\",\"type\":\"1\",\"contenttitle\":\"Fretes\",\"contenttext\":\"novos\",\"priority\":\"MAX\","
                + "\"bigcontenttitle\":\"fretes novos\",\"summarytext\":\" a mais\",\"acao\":\"class://br.garverix.atividades.Cargas\","
                + "\"idLastNotification\":\"9\",\"addline\":[" + linhas + "]}");
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // MAX maps to Notification.PRIORITY_MAX, whose value is 2.
        assertEquals(2, n.priority);
        // Only five of the seven lines are kept.
        assertEquals(5, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // The big title is the line count in front of bigcontenttitle: 7 + " " + "fretes novos".
        assertEquals("7 fretes novos", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // The summary counts the lines left out: "+" + (7 - 5) + summarytext, giving "+2 a mais".
        assertEquals("+2 a mais", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // A token the backend doesn't know, set before the tap, makes routing fall back to the
        // opening screen instead of Cargas.
        prefs.putValue("token", "tok-desconhecido");
        NotificationRedirect redirect = Robolectric.buildActivity(NotificationRedirect.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        waitUntil(redirect::isFinishing);
        assertEquals(ActivityAbertura.class.getName(), shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshedTokenReplacesOldAtBackend() {
        // The old registration id is held both in the driver's backend record and locally under
        // tokenFcm.
        Store.Motorista m = backend.state().porToken("tok-abc1234");
        m.regId = "old-reg";
        prefs.putValue("tokenFcm", "old-reg");
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        String novo = FirebaseInstanceId.getInstance().getToken();
        // The old id is removed from the backend first.
        waitUntil(() -> m.regId == null);
        // Moving the main looper's clock 2 seconds lets delayed main-thread work run; only after
        // that does the new token reach both prefs and the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> novo.equals(prefs.getValue("tokenFcm")));
        assertEquals(novo, m.regId);
    }

    /**
     * Throws ClassCastException if the view with this id isn't a TextView.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browserShowsPageAndItsMenuWorks() throws Exception {
        String url = backend.baseUrl() + "maps/fretes.php?token=tok-abc1234";
        Browser browser = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", url)).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
        // The WebView is given the url from the extra as it is.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // what the web engine reports for the page it fetched
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The regex keeps only what lies between the title tags ((?s) lets . cross line breaks);
        // passing it to onReceivedTitle is what fills the banner.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        // Progress 100 is the value after which the progress bar is gone, as the assert below
        // checks.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Mapa de fretes", text(browser, R.id.tvNomeBanner));
        assertEquals(url, text(browser, R.id.tvUrl));
        assertEquals(View.GONE, browser.findViewById(R.id.progress_bar).getVisibility());

        // The settings icon opens a PopupWindow; menu keeps its content view, and the later taps
        // on llVoltar use the same view.
        browser.findViewById(R.id.ivSettigns).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // Copy puts the page url on the clipboard as the first item of the primary clip.
        menu.findViewById(R.id.llCopy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Open in browser hands the page's url to another app as an ACTION_VIEW intent.
        menu.findViewById(R.id.llNavegador).performClick();
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());

        String link = backend.baseUrl() + "maps/fretes.php?token=tok-xyz9876";
        // false leaves the load to the WebView, and the url bar already shows the link while it
        // loads.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, text(browser, R.id.tvUrl));
        // Reload loads the url now shown, the link, not the url the screen opened with.
        browser.findViewById(R.id.ivReload).performClick();
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        menu.findViewById(R.id.llVoltar).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserLinksAndCloseGoWhereTheySay() {
        prefs.putValue("localizacao", "São Paulo/SP");
        prefs.putValue("keylistagem", "k1");
        prefs.putValue("keydestalhes", "k2");
        prefs.putValue("keymapafrete", "k3");
        String url = backend.baseUrl() + "maps/fretes.php?token=tok-abc1234";
        Browser browser = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", url).putExtra("voltar", "sim")).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "class://br.garverix.atividades.Cargas");
        Intent target = shadowOf(browser).getNextStartedActivity();
        assertEquals(Cargas.class.getName(), target.getComponent().getClassName());
        assertEquals("tok-abc1234", target.getStringExtra("token"));
        assertEquals("São Paulo/SP", target.getStringExtra("localizacao"));
        // Joining the three extras lets one assert check all of them in order: "k1" + "k2" + "k3".
        assertEquals("k1k2k3", target.getStringExtra("keyListagem") + target.getStringExtra("keyDestalhes") + target.getStringExtra("keyMapaFrete"));
        assertTrue(browser.isFinishing());

        // A market: url is not shown in the WebView: the browser starts an activity with it as
        // data and finishes at once.
        Browser store = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", "market://details?id=br.cargovia")).setup().get();
        assertEquals("market://details?id=br.cargovia", shadowOf(store).getNextStartedActivity().getDataString());
        assertTrue(store.isFinishing());

        Browser back = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", url).putExtra("voltar", "sim")).setup().get();
        // With voltar=sim, the close button starts the opening screen.
        back.findViewById(R.id.llClose).performClick();
        assertEquals(ActivityAbertura.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatOpensFromHomeAndRegistrationAndHomeShowsUnread() {
        ActivityController<Checkin> home = Robolectric.buildActivity(Checkin.class,
                new Intent(app, Checkin.class).putExtra("token", "tok-abc1234").putExtra("placa", "ABC1234")).setup();
        // The freight total fills in only once home's backend call has returned, so the test waits
        // for it before tapping.
        waitUntil(() -> !text(home.get(), R.id.tvTotalFretes).isEmpty());
        home.get().findViewById(R.id.llAtendimento).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped, as the chat screen covering it would do, so it can be
        // restarted below.
        home.pause().stop();
        ActivityController<ActivityZopim> chat = Robolectric.buildActivity(ActivityZopim.class, open).setup();
        ((EditText) chat.get().findViewById(R.id.etMensagemChat)).setText("Olá, preciso de ajuda");
        chat.get().findViewById(R.id.btEnviarChat).performClick();
        ListView lista = (ListView) chat.get().findViewById(R.id.lvChat);
        // The driver's own message is listed first, with "Você: " in front.
        assertEquals("Você: Olá, preciso de ajuda", lista.getAdapter().getItem(0));

        chat.pause().stop();
        // An agent message reaches the chat data source while no chat screen is in front.
        ZopimChatApi.getDataSource().addChatLog(new ChatLog(ChatLog.Type.CHAT_MSG_AGENT, "Ana", "Bom dia!"));
        // Restarting and resuming home makes it count unread agent messages into the badge: one
        // message gives a visible "1".
        home.restart().start().resume();
        TextView badge = (TextView) home.get().findViewById(R.id.atendimentoStatus);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // frames only as the clock moves: Cadastro's keyboard listeners re-set layout params on every layout
        ShadowChoreographer.setPaused(true);
        ActivityController<Cadastro> cadastro = Robolectric.buildActivity(Cadastro.class, new Intent(app, Cadastro.class).putExtra("pais", "Brasil")).setup();
        ((EditText) cadastro.get().findViewById(R.id.editPlaca)).setText("ABC");
        // The plate is split over two fields, "ABC" and "1234".
        EditText placa2 = (EditText) cadastro.get().findViewById(R.id.editPlaca2);
        placa2.setText("1234");
        shadowOf(cadastro.get()).setCurrentFocus(placa2);
        cadastro.get().findViewById(R.id.btCadastroVeiculo).performClick();
        // Submitting shows a confirmation AlertDialog, and its positive button is tapped next.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After registration, the chat button on the same screen opens ActivityZopim.
        cadastro.get().findViewById(R.id.btnChat).performClick();
        assertEquals(ActivityZopim.class.getName(), shadowOf(cadastro.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeWithoutActionOrWithEmptyListsIsShownAndOpensLogin() {
        // No acao key and an empty addline; of the two actions, neither has an actionbutton and
        // only the first has an icon.
        push("{\"id\":\"9\",\"type\":\"1\",\"contenttitle\":\"Aviso\",\"contenttext\":\"Abra o app\",\"priority\":\"DEFAULT\","
                + "\"idLastNotification\":\"91\",\"addline\":[],\"addaction\":[{\"text\":\"Abrir\",\"icone\":\"mapa\"},{\"text\":\"Depois\"}]}");
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Abrir Depois", n.actions[0].title + " " + n.actions[1].title);
        // An action's intent action is id;target;idLastNotification, and with no target given the
        // login screen is used: "9" + ActivityLogin + "91".
        assertEquals("9;class://br.garverix.atividades.login.ActivityLogin;91", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        NotificationRedirect redirect = Robolectric.buildActivity(NotificationRedirect.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        waitUntil(redirect::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());

        // An empty acao and an empty addaction array still let the notice be posted.
        push("{\"id\":\"10\",\"type\":\"1\",\"contenttitle\":\"Aviso 2\",\"contenttext\":\"B\",\"priority\":\"LOW\",\"acao\":\"\","
                + "\"idLastNotification\":\"92\",\"addaction\":[]}");
        assertEquals("Aviso 2", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void browserMenuClosesOnSecondTap() {
        Browser browser = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", backend.baseUrl() + "maps/fretes.php?token=tok-abc1234")).setup().get();
        // The settings icon toggles: the first tap shows the popup and the second tap closes that
        // same window.
        browser.findViewById(R.id.ivSettigns).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        browser.findViewById(R.id.ivSettigns).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void browserOpensAppScreensOnlyFromTheAppsOwnPages() {
        String other = "https://www.example.org/fretes";
        Browser browser = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", other)).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
        // true keeps the WebView from loading the link; because the page isn't one of the app's
        // own, no screen starts and the browser stays open on its url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "class://br.garverix.atividades.Cargas"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertFalse(browser.isFinishing());
        assertEquals(other, text(browser, R.id.tvUrl));

        String url = backend.baseUrl() + "maps/fretes.php?token=tok-abc1234";
        // Same link handling on one of the app's own pages, but with a class name that has no
        // screen.
        Browser own = Robolectric.buildActivity(Browser.class, new Intent(app, Browser.class).putExtra("url", url)).setup().get();
        WebView ownWeb = (WebView) own.findViewById(R.id.wvBrowser);
        assertTrue(shadowOf(ownWeb).getWebViewClient().shouldOverrideUrlLoading(ownWeb, "class://br.garverix.atividades.Nenhuma")); // no such screen: the page stays
        assertEquals(url, text(own, R.id.tvUrl));
    }
}
