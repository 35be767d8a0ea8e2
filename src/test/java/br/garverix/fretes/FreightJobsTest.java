/*
 * Robolectric tests that drive the freight list screen (Cargas), its filter dialog, the freight
 * details screen with its complaint dialog, and the map screen against the backend state reached
 * through the inherited backend field. Each test first arranges that state or the stored
 * preferences. It then opens screens through Intents built like the app's own, clicks real views
 * and asserts on rendered text, visibility and started Intents. openList and start share the list
 * field, so the controller of the most recently opened list stays reachable after a relaunch.
 * Outages are simulated by pointing the garverix.baseUrl system property at a refused loopback
 * port, and the saved value is put back afterwards.
 */
package br.garverix.fretes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.Cargas;
import br.garverix.atividades.Mapa;
import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.construtores.Filtro;
import br.garverix.preferences.PreferenceStore;
import stub.backend.Store;

/** Jobs 1-4 of issue 14: freight list, filter, details with complaint, map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreightJobsTest.ZoomControllerShadow.class)
public class FreightJobsTest extends BackendSupport {

    /** Robolectric builds no zoom buttons for osmdroid's MapView; on a device they exist. */
    @Implements(ZoomButtonsController.class)
    public static class ZoomControllerShadow {
        /**
         * The empty bodies make construction and both enable calls no-ops, so MapView setup can
         * create and use the controller without touching any real zoom views.
         */
        @Implementation protected void __constructor__(View ownerView) { }
        @Implementation protected void setZoomInEnabled(boolean enabled) { }
        @Implementation protected void setZoomOutEnabled(boolean enabled) { }
    }

    /**
     * Each call to start replaces this, so after a retry or reload list.get() gives the newest
     * Cargas rather than the one the test opened first.
     */
    private ActivityController<Cargas> list;

    /** The list as Checkin opens it after a check-in (origin "1" Brasil, "2" abroad). */
    private Cargas openList(String token, String checkinOrigem) {
        // Each call overwrites the stored token, so the last list opened decides which driver
        // later reads of the "token" preference see.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("token", token);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Cargas.class).putExtra("token", token)
                .putExtra("checkinOrigem", checkinOrigem).putExtra("origem", "checkin");
        return start(in);
    }

    private Cargas start(Intent in) {
        // setup() takes the activity through create, start, resume and visible; keeping the
        // controller lets job1 pause and resume the same instance later.
        list = Robolectric.buildActivity(Cargas.class, in).setup();
        Cargas c = list.get();
        // An empty title is taken to mean the first reply has not been shown yet; the helper
        // returns only once waitUntil accepts a non-empty title.
        waitUntil(() -> !text(c, R.id.tvTitulo).isEmpty());
        return c;
    }

    /**
     * Accepts a View, an Activity or a Dialog; any other parent fails the Dialog cast, and an id
     * that is absent gives a null view and a NullPointerException at getText.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id)
                : parent instanceof android.app.Activity ? ((android.app.Activity) parent).findViewById(id)
                : ((android.app.Dialog) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static RecyclerView layout(Cargas c) {
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.recyclerView);
        // EXACTLY specs fix the viewport at 1080 by 1200 px, so the RecyclerView binds only the
        // rows that fit; the helper is called again after each scroll so the new rows get views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1200);
        return rv;
    }

    /** The row at a position, scrolled into view; null while it has no view. */
    private static View row(Cargas c, int position) {
        RecyclerView rv = layout(c);
        rv.scrollToPosition(position);
        // scrollToPosition only records a pending position, so the view holder exists only after
        // this second layout pass.
        RecyclerView.ViewHolder h = layout(c).findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** Scrolls to the end until no more pages come; gives the card rows' origin -> destination. */
    private static List<String> scrollAll(Cargas c) {
        // The same adapter instance is kept while pages are added, so its count can be compared
        // before and after each scroll.
        RecyclerView.Adapter a = layout(c).getAdapter();
        int before;
        // Each pass records the row count, scrolls far past the end to trigger the next page, and
        // waits until the last row's view type is no longer the loading type (0). The loop ends on
        // the first pass that adds no rows, e.g. 14 rows before and 14 after.
        do {
            before = a.getItemCount();
            layout(c).scrollBy(0, 20000);
            waitUntil(() -> a.getItemViewType(a.getItemCount() - 1) != 0); // no page-loading row
        } while (a.getItemCount() != before);
        List<String> cards = new ArrayList<>();
        // Every position is brought into view through row(); rows without tvOrigem (the banner, a
        // loading row) are skipped, so in job1 14 rows give 13 cards.
        for (int i = 0; i < a.getItemCount(); i++) {
            View r = row(c, i);
            if (r.findViewById(R.id.tvOrigem) != null) cards.add(text(r, R.id.tvOrigem) + " -> " + text(r, R.id.tvDestino));
        }
        return cards;
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the latest dialog is not an AppCompat AlertDialog, e.g. a
        // ProgressDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Store.Motorista driver(String placa) {
        // Returns the first driver whose plate matches; an unknown plate throws an AssertionError
        // carrying that plate.
        for (Store.Motorista m : backend.state().motoristas) if (m.placa.equals(placa)) return m;
        throw new AssertionError(placa);
    }

    // ---- one test per job ----

    @Test
    public void job1_listAfterCheckinPagesAndMarksRead() {
        Cargas c = openList("tok-abc1234", "1");
        // The title joins the count, the search radius and the check-in city; 80km is what a list
        // opened without a changed filter shows.
        assertEquals("13 fretes(s) a 80km de São Paulo/SP", text(c, R.id.tvTitulo));

        RecyclerView rv = layout(c);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("São Paulo/SP", text(first, R.id.tvOrigem));
        assertEquals("Curitiba/PR", text(first, R.id.tvDestino));
        assertEquals("Soja a granel", text(first, R.id.tvCarga));
        assertEquals("R$ 3.200,00", text(first, R.id.tvPreco));
        assertEquals("há 15 min", text(first, R.id.tvTimer));
        assertEquals(View.GONE, first.findViewById(R.id.llKm).getVisibility()); // same city: no distance
        // Position 3 is a banner row rather than a card; its WebView loads the image path relative
        // to the backend's base URL.
        WebView banner = (WebView) rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.wvTeste);
        assertEquals(backend.baseUrl() + "img/banner.png", shadowOf(banner).getLastLoadedUrl());

        List<String> cards = scrollAll(c);
        assertEquals(13, cards.size());
        assertEquals("Santos/SP -> Brasília/DF", cards.get(12));
        // The banner at position 3 shifts every later card down by one, so card index 12
        // (Santos/SP -> Brasília/DF) sits at adapter position 13.
        View last = row(c, 13);
        assertEquals(View.VISIBLE, last.findViewById(R.id.llKm).getVisibility());
        // A different city shows its distance as two digits, 10 to 99, followed by km.
        assertTrue(text(last, R.id.tvKm).matches("[1-9][0-9]km"));

        // Clicking the card starts the details screen for freight fr109, the id the test expects
        // for the last card.
        last.performClick();
        Intent details = shadowOf(c).getNextStartedActivity();
        assertEquals(ActivityFreteDetalhes.class.getName(), details.getComponent().getClassName());
        assertEquals("fr109", details.getStringExtra("tokenFrete"));
        assertEquals(View.GONE, row(c, 12).findViewById(R.id.tvLido).getVisibility());
        // Pausing and resuming the same instance is the step after which the clicked row at
        // position 13 is expected to show tvLido.
        list.pause().resume();
        assertEquals(View.VISIBLE, row(c, 13).findViewById(R.id.tvLido).getVisibility());
    }

    @Test
    public void job2_filterShowsOnlyMatchingFreightsAndSurvivesReload() {
        Cargas c = openList("tok-abc1234", "1");
        c.findViewById(R.id.tvFiltro).performClick();
        // The filter dialog is the latest dialog; setting its radius to 400, the Sul destination
        // and the price-only option changes nothing until the positive button is pressed.
        AlertDialog d = latestDialog();
        ((SeekBar) d.findViewById(R.id.sbRaioFretes)).setProgress(400);
        ((Spinner) d.findViewById(R.id.spDestinoFretes)).setSelection(6); // Regiões > Sul
        ((Spinner) d.findViewById(R.id.spPreco)).setSelection(1); // somente com preço
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Before filtering the title starts with "13 ", so waiting for "5 " waits for the filtered
        // reply.
        waitUntil(() -> text(c, R.id.tvTitulo).startsWith("5 "));

        assertEquals("5 fretes(s) a 400km de São Paulo/SP", text(c, R.id.tvTitulo));
        assertEquals("Destino Sul, somente com preço", text(c, R.id.tvDescricao));
        // Each destination must end in one of PR, RS or SC, the states covered by the chosen Sul
        // region.
        for (String card : scrollAll(c)) assertTrue(card, card.matches(".* -> .*/(PR|RS|SC)"));
        // The chosen radius is also expected in the filter stored in preferences, which is what a
        // relaunched list is checked against below.
        assertEquals(400, new PreferenceStore(c).loadFiltro().getRaio());

        // Reload starts a fresh Cargas Intent; building it through start() checks that the title
        // and description come back unchanged.
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        Cargas again = start(shadowOf(c).getNextStartedActivity());
        assertEquals("5 fretes(s) a 400km de São Paulo/SP", text(again, R.id.tvTitulo));
        assertEquals("Destino Sul, somente com preço", text(again, R.id.tvDescricao));
    }

    @Test
    public void job3_detailsFromBackendAndComplaint() {
        // The details screen gets only tokenFrete in its Intent, so the driver token must already
        // be in preferences.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("token", "tok-abc1234");
        ActivityFreteDetalhes a = Robolectric.buildActivity(ActivityFreteDetalhes.class,
                new Intent().putExtra("tokenFrete", "fr113")).setup().get();
        waitUntil(() -> !text(a, R.id.tvDetalheOrigem).isEmpty());
        assertEquals("Jundiaí/SP", text(a, R.id.tvDetalheOrigem));
        assertEquals("Londrina/PR", text(a, R.id.tvDetalheDestino));
        assertEquals("Frio Sul", text(a, R.id.tvDetalheEmpresa));
        // 49km is the distance shown for fr113.
        assertEquals("49km", text(a, R.id.tvDetalheKm));

        a.findViewById(R.id.btnDenunciarFrete).performClick();
        AlertDialog d = latestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // nothing written yet: not sent
        assertNotNull(((EditText) d.findViewById(R.id.etDenuncie)).getError());
        // The dialog stays open and no complaint has been recorded after the empty submit.
        assertTrue(d.isShowing() && backend.state().denuncias.isEmpty());
        ((EditText) d.findViewById(R.id.etDenuncie)).setText("Telefone não atende");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closing is taken as the sign the complaint was sent, before reading the
        // stored record.
        waitUntil(() -> !d.isShowing());
        Store.Denuncia sent = backend.state().denuncias.get(0);
        // The plate ABC1234 is the driver behind tok-abc1234; the type is "frete" and the message
        // is the text typed above.
        assertEquals("ABC1234 fr113 frete Telefone não atende", sent.placa + " " + sent.frete + " " + sent.tipo + " " + sent.mensagem);
        assertEquals("Sua reclamação foi enviada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job4_mapWithRadiusAndOriginMarkersAndWebMode() throws Exception {
        Cargas c = openList("tok-abc1234", "1");
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_mapa));
        // Pressing "continuar" on the explanation dialog leads to the permission request.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "continuar"
        waitUntil(() -> shadowOf(c).getLastRequestedPermission() != null);
        // The shadow records the request without answering it, so the test grants the requested
        // permissions and then calls the result callback itself with request code 124.
        String[] asked = shadowOf(c).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        c.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant Cargas starts Mapa; building Mapa from that Intent carries over whatever
        // extras the list put in.
        Mapa m = Robolectric.buildActivity(Mapa.class, shadowOf(c).getNextStartedActivity()).setup().get();
        LinearLayout area = (LinearLayout) m.findViewById(R.id.mapDinamico);
        // The MapView is added to mapDinamico as its first child.
        waitUntil(() -> area.getChildAt(0) instanceof MapView);
        MapView map = (MapView) area.getChildAt(0);
        // The first overlay is the radius polygon; the origin markers follow it in the overlay
        // list.
        assertTrue(map.getOverlays().get(0) instanceof Polygon);
        List<Marker> markers = new ArrayList<>();
        for (Object o : map.getOverlays()) if (o instanceof Marker) markers.add((Marker) o);
        assertEquals(3, markers.size()); // São Paulo, Jundiaí, Santos
        // The first marker sits at São Paulo's latitude, within 1e-4 degrees.
        assertEquals(-23.5505, markers.get(0).getPosition().getLatitude(), 1e-4);

        // The marker's click listener is read from its private field and called directly, which
        // opens the info window the same way a tap would.
        Field click = Marker.class.getDeclaredField("mOnMarkerClickListener");
        click.setAccessible(true);
        ((Marker.OnMarkerClickListener) click.get(markers.get(0))).onMarkerClick(markers.get(0), map);
        // The info window for São Paulo shows "6".
        assertEquals("6", text(InfoWindow.getOpenedInfoWindowsOn(map).get(0).getView(), R.id.tvContent));

        // With mapalistagem set to "1" the map screen loads a web page instead of a MapView; the
        // permission was granted earlier in this test.
        backend.state().config.mapalistagem = "1";
        Cargas web = openList("tok-abc1234", "1");
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_mapa)); // granted: straight to the map
        Mapa wm = Robolectric.buildActivity(Mapa.class, shadowOf(web).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((LinearLayout) wm.findViewById(R.id.mapDinamico)).getChildAt(0);
        // The page URL carries the driver token as a query parameter.
        assertEquals(backend.baseUrl() + "maps/fretes.php?token=tok-abc1234", shadowOf(page).getLastLoadedUrl());
    }

    // ---- rules and error paths ----

    @Test
    public void noConnectionNoResultAndFailedPageRetry() {
        // The real base URL is saved here and put back in the finally block even if an assertion
        // fails; port 1 on loopback refuses connections.
        String url = System.getProperty("garverix.baseUrl");
        try {
            System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
            Cargas off = openList("tok-abc1234", "1");
            assertEquals("Sem Conexão", text(off, R.id.tvTitulo));
            assertEquals(View.VISIBLE, off.findViewById(R.id.footer_connection).getVisibility());
            // The URL is restored before tapping retry, so the retried list reaches the backend
            // again.
            System.setProperty("garverix.baseUrl", url);
            off.findViewById(R.id.btnTentar).performClick();
            // Retry starts a new Cargas; start() builds it and replaces list.
            assertEquals("13 fretes(s) a 80km de São Paulo/SP", text(start(shadowOf(off).getNextStartedActivity()), R.id.tvTitulo));

            // list.get() is now the retried screen, not the offline one.
            Cargas c = list.get();
            // The backend is broken again before scrolling, so the next page request fails while
            // the first page is already shown.
            System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
            layout(c).scrollBy(0, 20000);
            // The first page fills positions 0 to 10 (10 cards and the banner), so the loading row
            // is at position 11.
            assertNotNull(row(c, 11).findViewById(R.id.progressBar1)); // the page loads
            // The view is looked up again on each poll until the error row replaces the progress
            // row.
            waitUntil(() -> layout(c).findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.carregarMaisError) != null);
            System.setProperty("garverix.baseUrl", url);
            // Tapping the error row after restoring the URL asks for the failed page again.
            row(c, 11).findViewById(R.id.carregarMaisError).performClick();
            // 14 rows are the 13 cards and the banner.
            waitUntil(() -> layout(c).getAdapter().getItemCount() == 14);
            assertEquals(13, scrollAll(c).size()); // the failed page once, no repeat of the first

            // Moving the check-in to city 47 leaves no freight within 80km; this title reads "há"
            // where the other titles read "a".
            driver("ABC1234").checkin.cidade = 47; // Brasília: no freight near
            Cargas none = openList("tok-abc1234", "1");
            assertEquals("0 fretes(s) há 80km de Brasília/DF", text(none, R.id.tvTitulo));
            // An empty result shows footer_layout.
            assertEquals(View.VISIBLE, none.findViewById(R.id.footer_layout).getVisibility());
        } finally {
            System.setProperty("garverix.baseUrl", url);
        }
    }

    @Test
    public void filteredListPagesAndAbroadCheckinSearches400km() {
        Cargas c = openList("tok-abc1234", "1");
        c.findViewById(R.id.tvFiltro).performClick();
        ((SeekBar) latestDialog().findViewById(R.id.sbRaioFretes)).setProgress(400);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(c, R.id.tvTitulo).startsWith("19 "));
        List<String> cards = scrollAll(c);
        assertEquals(19, cards.size());
        // A set of the 19 card strings still has 19 entries, so no card is repeated across pages.
        assertEquals(19, new java.util.HashSet<>(cards).size());

        // An abroad check-in uses origin "2" and city 5628, and starts now.
        Store.Checkin abroad = new Store.Checkin();
        abroad.cidade = 5628;
        abroad.origem = "2";
        abroad.inicio = System.currentTimeMillis();
        driver("AB123CD").checkin = abroad;
        // The stored filter is reset with null before the abroad list opens, so the 400km in its
        // title does not come from the filter saved earlier in this test.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveFiltro(null);
        Cargas ar = openList("tok-ab123cd", "2");
        assertEquals("2 fretes(s) a 400km de Buenos Aires/AR", text(ar, R.id.tvTitulo));
        ar.findViewById(R.id.tvFiltro).performClick();
        // For an abroad check-in the filter dialog hides the radius row.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.llRaioFretes).getVisibility());
    }

    @Test
    public void detailsOfAGoneFreight() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("token", "tok-abc1234");
        // fr999 is a freight id the backend does not have.
        ActivityFreteDetalhes a = Robolectric.buildActivity(ActivityFreteDetalhes.class,
                new Intent().putExtra("tokenFrete", "fr999")).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Este frete não está mais disponível.", text(latestDialog(), android.R.id.message));
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility()); // no retry
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closing the dialog with the negative button finishes the details screen.
        waitUntil(a::isFinishing);
    }

    @Test
    public void mapPermissionDeniedForGoodPointsToSettings() {
        Cargas c = openList("tok-abc1234", "1");
        String[] perm = {"android.permission.READ_EXTERNAL_STORAGE"};
        c.onRequestPermissionsResult(124, perm, new int[]{PackageManager.PERMISSION_DENIED}); // "don't ask again"
        // The denial is recorded in preferences under the key "atividades.Cargas", holding that
        // same string.
        assertEquals("atividades.Cargas", new PreferenceStore(c).getValue("atividades.Cargas"));
        // A denied result starts no activity.
        assertNull(shadowOf(c).getNextStartedActivity());

        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_mapa));
        AlertDialog d = latestDialog();
        // After the denial, the map menu shows the settings explanation with a "configurações"
        // button instead of asking again.
        assertEquals(c.getString(R.string.permissao_mapa_settings), text(d.findViewById(R.id.llContent), R.id.tv));
        assertEquals("configurações", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    // ---- issue 23 ----

    @Test
    public void complaintThatCannotBeSentIsNotSaidSent() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("token", "tok-abc1234");
        ActivityFreteDetalhes a = Robolectric.buildActivity(ActivityFreteDetalhes.class,
                new Intent().putExtra("tokenFrete", "fr113")).setup().get();
        waitUntil(() -> !text(a, R.id.tvDetalheOrigem).isEmpty());
        a.findViewById(R.id.btnDenunciarFrete).performClick();
        AlertDialog d = latestDialog();
        ((EditText) d.findViewById(R.id.etDenuncie)).setText("Telefone não atende");
        String url = System.getProperty("garverix.baseUrl");
        try {
            // Only the submit is sent to the refused port; the freight details were loaded with
            // the real URL before.
            System.setProperty("garverix.baseUrl", "http://127.0.0.1:1/");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A toast appearing is taken as the end of the failed send; the URL is restored in
            // finally before the assertions.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("garverix.baseUrl", url);
        }
        assertEquals("Não conseguimos enviar sua reclamação, tente novamente.", ShadowToast.getTextOfLatestToast());
        // The failed send leaves the complaint list empty.
        assertTrue(backend.state().denuncias.isEmpty());
    }

    @Test
    public void lastPageAsksForNoMoreAndStoredFilterKeepsTheTotal() {
        // Removing fr107, fr108 and fr109 leaves 10 of the 13 freights, exactly one page.
        backend.state().fretes.removeIf(f -> f.id.matches("fr10[789]"));
        Filtro cleared = new Filtro();
        // A filter with all its data removed is stored, so the list reads a stored filter rather
        // than none.
        cleared.removeAllData();
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveFiltro(cleared);
        Cargas c = openList("tok-abc1234", "1");
        assertEquals("10 fretes(s) a 80km de São Paulo/SP", text(c, R.id.tvTitulo));
        // The stored filter keeps the total the list reported, as the string "10".
        assertEquals("10", new PreferenceStore(c).loadFiltro().getTotalFretes());
        RecyclerView.Adapter a = layout(c).getAdapter();
        int rows = a.getItemCount();
        layout(c).scrollBy(0, 20000);
        // The row count is unchanged after scrolling past the end.
        assertEquals(rows, a.getItemCount()); // all 10 are in: no page-loading row
    }

    @Test
    public void nextPageReportsItsRowsWhereTheyGo() {
        Cargas c = openList("tok-abc1234", "1");
        // The adapter is taken before any page is added, so the observer sees every insert that
        // follows.
        RecyclerView.Adapter a = ((RecyclerView) c.findViewById(R.id.recyclerView)).getAdapter();
        List<String> inserted = new ArrayList<>();
        a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Each insert is recorded as "start+count".
            @Override public void onItemRangeInserted(int start, int count) { inserted.add(start + "+" + count); }
        });
        assertEquals(13, scrollAll(c).size());
        assertTrue(inserted.toString(), inserted.contains("11+3")); // 10 cards and a banner, then the last 3 cards
    }
}
