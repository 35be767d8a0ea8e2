/*
 * Runs the aggregation-vacancy and résumé screens through Robolectric: listing and filtering
 * vacancies, the applied tab, applying from a vacancy's details, the three-page résumé form with
 * its document photos, and how each of them handles an unreachable backend or an ended session.
 * Helpers log in by writing the token to PreferenceStore, find a fragment's views by the
 * fragment's class because tabs reuse ids, pick spinner items, and feed photos through the bottom
 * sheet and an activity result. backendFora switches the garverix.baseUrl system property between
 * a local port-1 address and the backend's URL; backendDeVolta restores it after every test and
 * clears the real-spinner-selection switch, so a failed test leaves neither set.
 */
package br.garverix.vagas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.adapters.ConcorridasAdapter;
import br.garverix.atividades.AgregamentoHome;
import br.garverix.atividades.AgregamentoResultado;
import br.garverix.atividades.AgregamentoVagaDetalhes;
import br.garverix.atividades.AlterarDocumentos;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.atividades.MeusDados;
import br.garverix.construtores.Marca;
import br.garverix.curriculo.CadastroDocumentosFragment;
import br.garverix.curriculo.CadastroPessoalFragment;
import br.garverix.curriculo.VagasConcorridasFragment;
import br.garverix.curriculo.VehicleFormFragment;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.login.AccountJobsTest;
import br.garverix.preferences.PreferenceStore;
import stub.backend.Store;

/** The jobs of the vacancies and the résumé, run against the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class VacancyResumeJobsTest extends BackendSupport {

    /** waitUntil, with the clock moving on: Picasso's dispatcher batches its results on a delay. */
    private static void aguardar(java.util.function.BooleanSupplier c) {
        // Each poll first moves the main looper's clock 100 ms, so work posted with a delay gets
        // to run between checks.
        waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    /**
     * Only the token is stored; the screens built below with no extras take the driver from it.
     */
    private static void login(String token) {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("token", token);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Activity a, int id) {
        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // caller assigns the result, not here.
        return (T) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a state (and a city) in the open filter dialog and taps "Filtrar". */
    private static void filtrar(AlertDialog d, String estado, String cidade, int raio) {
        Spinner sp = (Spinner) d.findViewById(R.id.spEstado);
        // The position comes from EstadoRepository, so the names passed in must be spelled as in
        // its list.
        sp.setSelection(new EstadoRepository().getPosition(estado));
        // The condition is already true, so the call is there for waitUntil's own pass, not to
        // wait for a state.
        waitUntil(() -> true);
        if (cidade != null) {
            AutoCompleteTextView in = (AutoCompleteTextView) d.findViewById(R.id.editTextEstadoEmpresas);
            in.setText(cidade);
            // Typing narrows the suggestions; the test waits until fewer than five are left before
            // looking for the city.
            waitUntil(() -> in.getAdapter().getCount() < 5);
            // onItemClick needs an AdapterView, so a ListView that is never shown wraps the same
            // adapter.
            ListView lista = new ListView(in.getContext());
            lista.setAdapter(in.getAdapter());
            // The scan goes up to the first suggestion that starts with the city name and runs
            // past the end if none does.
            int pos = 0;
            while (!in.getAdapter().getItem(pos).toString().startsWith(cidade)) pos++;
            // Calling the listener directly does what tapping that suggestion would; the radius is
            // set only when a city was chosen.
            in.getOnItemClickListener().onItemClick(lista, null, pos, pos);
            ((SeekBar) d.findViewById(R.id.raioSeekBar)).setProgress(raio);
        }
        // The positive button is "Filtrar".
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The applied tab's view (both tabs share one layout, so ids repeat). */
    private static View abaConcorridas(AgregamentoHome a) {
        ((ViewPager) a.findViewById(R.id.viewPagerAgregamento)).setCurrentItem(1);
        // The pager was moved to page 1 first, so the applied fragment exists; the search goes by
        // type because both tabs use the same ids.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VagasConcorridasFragment) return f.getView();
        throw new AssertionError("no applied tab");
    }

    /**
     * Matches by isInstance, so a subclass counts; the returned view is null if the fragment's
     * view hasn't been created.
     */
    private static View pagina(android.support.v4.app.FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Depth-first search from raiz, raiz included, returning the first view of the class or null.
     */
    private static <T extends View> T achar(View raiz, Class<T> cls) {
        if (cls.isInstance(raiz)) return cls.cast(raiz);
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                T t = achar(((ViewGroup) raiz).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    private static void escolher(View raiz, int spinner, String item) {
        Spinner sp = (Spinner) raiz.findViewById(spinner);
        // The loop doesn't stop at a match, so the last matching item is selected; with no match
        // the selection stays as it was.
        for (int i = 0; i < sp.getCount(); i++) {
            Object shown = sp.getItemAtPosition(i); // the brand spinner holds Marca, shown by its title
            if ((shown instanceof Marca ? ((Marca) shown).getTitulo() : shown.toString()).equals(item)) sp.setSelection(i);
        }
        // Already true: the call only gives the selection's handling a pass before the caller goes
        // on.
        waitUntil(() -> true);
    }

    /** A small JPEG the "gallery" hands back. */
    private static Uri foto(String nome, int rgb) throws Exception {
        // A 40 × 30 image in a single colour; callers use different names so files in the cache
        // dir don't overwrite each other.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), nome + ".jpg");
        ImageIO.write(img, "jpg", f);
        return Uri.fromFile(f);
    }

    /** Taps a slot's button, then option (0 camera, 1 gallery, 2 delete) in the bottom sheet; gallery returns the photo. */
    private static void opcaoFoto(Activity a, View botao, int opcao, Uri foto) {
        botao.performClick();
        waitUntil(() -> true);
        // The sheet's options are the first GridView in the window, and the option number is the
        // grid position.
        GridView grade = achar(a.getWindow().getDecorView(), GridView.class);
        grade.performItemClick(null, opcao, opcao);
        if (foto != null) {
            // The gallery option starts a chooser for a result; answering RESULT_OK with the
            // photo's uri as data returns the photo, and with foto null no result is sent.
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(foto));
        }
    }

    private static void backendFora(boolean fora) {
        // Port 1 on the local host gives a connection failure at once; false puts the backend's
        // own URL back.
        System.setProperty("garverix.baseUrl", fora ? "http://127.0.0.1:1/" : backend.baseUrl());
    }

    /**
     * Runs even when a test fails, so the next test starts with the backend reachable and
     * Robolectric's usual spinner selection.
     */
    @org.junit.After
    public void backendDeVolta() {
        backendFora(false);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aggregationVacanciesListFilterAndReset() {
        login("tok-abc1234");
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        // Unfiltered, the backend has five vacancies for this driver.
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));
        RecyclerView rv = v(a, R.id.rvVagas);
        assertEquals(5, rv.getAdapter().getItemCount());

        v(a, R.id.tvFiltro).performClick();
        // A state alone narrows the list to 3, and the label names the state.
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "São Paulo", null, 0);
        waitUntil(() -> text(a, R.id.tvCarregando).equals("3 vaga(s) em São Paulo"));
        assertEquals(3, rv.getAdapter().getItemCount());

        v(a, R.id.tvFiltro).performClick();
        // A city with a 100 km radius narrows it to 2, and the label gives the radius and
        // "Campinas/SP".
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "São Paulo", "Campinas", 100);
        waitUntil(() -> text(a, R.id.tvCarregando).equals("2 vaga(s) há 100km de Campinas/SP"));
        assertEquals(2, rv.getAdapter().getItemCount());

        v(a, R.id.tvFiltro).performClick();
        // No vacancies in Bahia: the result button appears instead of the list.
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "Bahia", null, 0);
        waitUntil(() -> v(a, R.id.btnResultadoFiltro).getVisibility() == View.VISIBLE);
        assertEquals("Não possuímos vagas para o filtro selecionado.", text(a, R.id.tvAgregamentoResultado));
        // That button clears the filter, reloading all five and showing the main layout again.
        v(a, R.id.btnResultadoFiltro).performClick();
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento") && v(a, R.id.flMain).getVisibility() == View.VISIBLE);
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    @Test
    public void aggregationWithoutResumeLeadsToResume() {
        // As the notice checked below shows, this token's driver is treated as having no résumé;
        // the vacancy list is emptied so the notice appears.
        login("tok-xyz9876");
        backend.state().vagas.clear();
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        waitUntil(() -> v(a, R.id.llAvisoSemVagas).getVisibility() == View.VISIBLE);
        assertEquals("Cadastre seu currículo para concorrer às vagas de agregamento.", text(a, R.id.tvAgregamentoResultado));
        v(a, R.id.btnResultadoCurriculo).performClick();
        assertEquals(CadastroCurriculo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appliedTabShowsAppliedVacanciesInOwnRows() {
        login("tok-abc1234");
        // The application to 502 is written straight into the backend, without going through the
        // app.
        backend.state().porPlaca("ABC1234").candidaturas.add("502");
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        View aba = abaConcorridas(a);
        RecyclerView rv = (RecyclerView) aba.findViewById(R.id.rvVagas);
        // Rows arrive after the tab loads, so the test waits for an adapter and exactly one row.
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
        assertTrue(rv.getAdapter() instanceof ConcorridasAdapter);
        // The row shows the application's date and time, and the vacancy's city and state below.
        assertEquals("11/03/2024 14:30", ((TextView) rv.getChildAt(0).findViewById(R.id.datahora)).getText().toString());
        assertEquals("Santos/SP", ((TextView) rv.getChildAt(0).findViewById(R.id.cidadeestado)).getText().toString());
    }

    @Test
    public void vacancyDetailsApplyAndAppearInAppliedTab() {
        login("tok-abc1234");
        ActivityController<AgregamentoHome> home = Robolectric.buildActivity(AgregamentoHome.class).setup();
        AgregamentoHome a = home.get();
        RecyclerView lista = v(a, R.id.rvVagas);
        waitUntil(() -> lista.getChildCount() > 0);
        View aba = abaConcorridas(a);
        // The applied tab starts with the no-vacancies notice, since this driver has applied to
        // nothing yet.
        waitUntil(() -> aba.findViewById(R.id.llAvisoSemVagas).getVisibility() == View.VISIBLE);

        lista.getChildAt(0).performClick();
        Intent detalhe = shadowOf(a).getNextStartedActivity();
        // The first row is vacancy 501, passed to the details screen as idoferta.
        assertEquals("501", detalhe.getStringExtra("idoferta"));
        AgregamentoVagaDetalhes d = Robolectric.buildActivity(AgregamentoVagaDetalhes.class, detalhe).setup().get();
        waitUntil(() -> text(d, R.id.tvNomeEmpresa).equals("Transvale Logística"));
        assertEquals("Agregamento para rotas SP-PR", text(d, R.id.tvDescricao));

        v(d, R.id.btnCandidatar).performClick();
        // peek leaves the intent in place so it can be read again on the next line.
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent resultado = shadowOf(d).peekNextStartedActivity();
        AgregamentoResultado r = Robolectric.buildActivity(AgregamentoResultado.class, resultado).setup().get();
        assertEquals("Sua candidatura foi enviada para Transvale Logística.", text(r, R.id.tvMensagemResultado));
        assertTrue(backend.state().porPlaca("ABC1234").candidaturas.contains("501"));

        // A full stop and restart of home; after it the applied tab holds the new application as
        // its only row.
        home.pause().stop().restart().start().resume();
        RecyclerView concorridas = (RecyclerView) aba.findViewById(R.id.rvVagas);
        waitUntil(() -> concorridas.getChildCount() == 1);
        assertEquals("10/03/2024 09:00", ((TextView) concorridas.getChildAt(0).findViewById(R.id.datahora)).getText().toString());
    }

    @Test
    public void resumeFromVacancyWithDocumentsThenApplies() throws Exception {
        AccountJobsTest.registerThroughApp(); // a new driver, as the app's registration makes it: no résumé yet
        // Vacancy 503 belongs to the company whose name is awaited below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AgregamentoVagaDetalhes.class).putExtra("idoferta", "503");
        AgregamentoVagaDetalhes d = Robolectric.buildActivity(AgregamentoVagaDetalhes.class, i).setup().get();
        waitUntil(() -> text(d, R.id.tvNomeEmpresa).equals("Campinas Log"));
        v(d, R.id.btnCandidatar).performClick();
        Intent cadastro = shadowOf(d).getNextStartedActivity();
        // Without a résumé, applying opens the résumé form rather than sending the application.
        assertEquals(CadastroCurriculo.class.getName(), cadastro.getComponent().getClassName());

        // the new driver has no brand yet: fillForm's setSelection(-1), which a device's spinner ignores
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ActivityController<CadastroCurriculo> cc = Robolectric.buildActivity(CadastroCurriculo.class, cadastro).setup();
        CadastroCurriculo c = cc.get();
        View pessoal = pagina(c, CadastroPessoalFragment.class);
        // The city arrives already filled in from the backend, so the test waits for it before
        // typing.
        waitUntil(() -> ((TextView) pessoal.findViewById(R.id.etCidade)).getText().toString().equals("São Paulo/SP"));
        ((EditText) pessoal.findViewById(R.id.etCpf)).setText("111.444.777-35");
        ((EditText) pessoal.findViewById(R.id.etEndereco)).setText("Rua XV de Novembro, 50");
        ((EditText) pessoal.findViewById(R.id.etNascimento)).setText("02/03/1985");
        pessoal.findViewById(R.id.btnAvancarPessoal).performClick();
        ViewPager pager = v(c, R.id.viewPagerCadastro);
        // Advancing the personal page moves the pager to page 1, the vehicle page.
        assertEquals(1, pager.getCurrentItem());

        View veiculo = pagina(c, VehicleFormFragment.class);
        // The tracker spinner shows "Sim" once the form has been filled, which is the point after
        // which the switch is no longer needed.
        waitUntil(() -> ((Spinner) veiculo.findViewById(R.id.spEditarRastreador)).getSelectedItem().toString().equals("Sim"));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ((EditText) veiculo.findViewById(R.id.etModelo)).setText("R 450");
        ((EditText) veiculo.findViewById(R.id.etCnh)).setText("98765432100");
        ((EditText) veiculo.findViewById(R.id.etNrtc)).setText("55443322");
        escolher(veiculo, R.id.spEditarMarca, "Volvo");
        escolher(veiculo, R.id.spinnerCadastroAno, "2017");
        escolher(veiculo, R.id.spEditarSeguro, "Sim");
        // Advancing saves to the backend; page 2 only comes after that answer.
        veiculo.findViewById(R.id.btnAvancarVeiculo).performClick();
        waitUntil(() -> pager.getCurrentItem() == 2);
        Store.Motorista m = backend.state().porPlaca("NEW4321");
        assertEquals("1", m.curriculo);
        // Of the stored values, the Volvo choice is stored as "10", and "Sim" for insurance and
        // tracker as "1".
        assertEquals("111.444.777-35 Rua XV de Novembro, 50 02/03/1985 98765432100 55443322 10 R 450 2017 1 1",
                String.join(" ", m.cpf, m.endereco, m.nascimento, m.cnh, m.antt, m.marca, m.modelo, m.ano, m.seguro, m.rastreador));

        View docs = pagina(c, CadastroDocumentosFragment.class);
        // Each pair is a document slot's add button and its edit button, which appears once a
        // photo is stored.
        int[][] slots = {{R.id.btnDocAutonomo, R.id.btnDocAutonomoEditar}, {R.id.btnDocVeiculo, R.id.btnDocVeiculoEditar},
                {R.id.btnDocCertificado01, R.id.btnDocCertificado01Editar}, {R.id.btnDocCertificado02, R.id.btnDocCertificado02Editar}};
        for (int k = 0; k < 4; k++) {
            // Each slot gets its own file and colour: 0x336699 times 1 to 4.
            opcaoFoto(c, docs.findViewById(slots[k][0]), 1, foto("doc" + k, 0x336699 * (k + 1)));
            View editar = docs.findViewById(slots[k][1]);
            // A slot counts as done when its edit button shows and the upload dialog is closed.
            aguardar(() -> editar.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(4, m.fotos.size());

        // Option 2 on the edit button deletes the photo, and the slot's add button comes back.
        opcaoFoto(c, docs.findViewById(R.id.btnDocVeiculoEditar), 2, null);
        waitUntil(() -> docs.findViewById(R.id.btnDocVeiculo).getVisibility() == View.VISIBLE);
        assertFalse(m.fotos.containsKey("veiculo"));

        // The preview opens a dialog whose WebView loads the backend's photo viewer for that
        // document type.
        docs.findViewById(R.id.previewAutonomo).performClick();
        WebView viewer = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wvImageViewer);
        assertTrue(shadowOf(viewer).getLastLoadedUrl().contains("action=viewerfoto&tipo=autonomo"));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImageViewer).performClick();

        // The documents page's finish button has the same id, btnAvancarVeiculo, as the vehicle
        // page's.
        docs.findViewById(R.id.btnAvancarVeiculo).performClick();
        waitUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent resultado = shadowOf(c).getNextStartedActivity();
        assertEquals(AgregamentoResultado.class.getName(), resultado.getComponent().getClassName());
        // The result message names the vacancy's company, so the pending application was sent once
        // the résumé was complete.
        assertEquals("Sua candidatura foi enviada para Campinas Log.", resultado.getStringExtra("mensagem"));
        assertTrue(m.candidaturas.contains("503"));
        cc.destroy();
    }

    @Test
    public void editDocumentsLaterFromMyData() throws Exception {
        login("tok-abc1234");
        Store.Motorista m = backend.state().porPlaca("ABC1234");
        // One grey JPEG stored under two types; the vehicle photo and certificado02 have none.
        byte[] antiga = Files.readAllBytes(new File(foto("antiga", 0x808080).getPath()).toPath());
        m.fotos.put("autonomo", antiga);
        m.fotos.put("certificado01", antiga);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MeusDados.class)
                .putExtra("token", "tok-abc1234").putExtra("placa", "ABC1234").putExtra("pais", "brasileiro").putExtra("curriculo", "1");
        MeusDados meus = Robolectric.buildActivity(MeusDados.class, i).setup().get();
        // The documents item on the personal data screen opens AlterarDocumentos.
        v(meus, R.id.llDocumentos).performClick();
        Intent alterar = shadowOf(meus).getNextStartedActivity();
        assertEquals(AlterarDocumentos.class.getName(), alterar.getComponent().getClassName());

        AlterarDocumentos a = Robolectric.buildActivity(AlterarDocumentos.class, alterar).setup().get();
        // Loading is done when the stored photo's edit button shows and the loading dialog is
        // closed.
        aguardar(() -> v(a, R.id.btnDocCertificado01Editar).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, v(a, R.id.btnDocAutonomoEditar).getVisibility());
        assertEquals(View.VISIBLE, v(a, R.id.btnDocVeiculo).getVisibility());
        // A missing photo shows its add button, and this screen has no advance button.
        assertEquals(View.GONE, v(a, R.id.btnAvancarVeiculo).getVisibility());

        opcaoFoto(a, v(a, R.id.btnDocAutonomoEditar), 1, foto("nova", 0x00ff00));
        // The upload is done when the stored bytes differ from the old photo's.
        aguardar(() -> !Arrays.equals(antiga, m.fotos.get("autonomo")) && !ShadowDialog.getLatestDialog().isShowing());
        opcaoFoto(a, v(a, R.id.btnDocCertificado01Editar), 2, null);
        waitUntil(() -> v(a, R.id.btnDocCertificado01).getVisibility() == View.VISIBLE);
        // After the delete, only the replaced photo is left on the backend.
        assertEquals("[autonomo]", m.fotos.keySet().toString());
    }

    @Test
    public void resumeUpdatedAndFinishedShowsResult() {
        login("tok-abc1234");
        ActivityController<CadastroCurriculo> cc = Robolectric.buildActivity(CadastroCurriculo.class).setup();
        CadastroCurriculo c = cc.get();
        View pessoal = pagina(c, CadastroPessoalFragment.class);
        // The CPF comes from the backend; the page is advanced without changes.
        waitUntil(() -> ((TextView) pessoal.findViewById(R.id.etCpf)).getText().toString().equals("529.982.247-25"));
        pessoal.findViewById(R.id.btnAvancarPessoal).performClick();
        View veiculo = pagina(c, VehicleFormFragment.class);
        waitUntil(() -> ((TextView) veiculo.findViewById(R.id.etCnh)).getText().toString().equals("01234567890"));
        ((EditText) veiculo.findViewById(R.id.etModelo)).setText("FH 460");
        veiculo.findViewById(R.id.btnAvancarVeiculo).performClick();
        ViewPager pager = v(c, R.id.viewPagerCadastro);
        aguardar(() -> pager.getCurrentItem() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        Store.Motorista m = backend.state().porPlaca("ABC1234");
        // The backend keeps the new model along with the form's other values.
        assertEquals("FH 460 10 2018 1 1", String.join(" ", m.modelo, m.marca, m.ano, m.seguro, m.rastreador));

        pagina(c, CadastroDocumentosFragment.class).findViewById(R.id.btnAvancarVeiculo).performClick();
        // No wait here: finishing on the documents page starts the result screen within the click.
        Intent resultado = shadowOf(c).getNextStartedActivity();
        assertEquals("Seu curriculo foi criado.", resultado.getStringExtra("mensagem"));
        assertTrue(c.isFinishing());
        AgregamentoResultado r = Robolectric.buildActivity(AgregamentoResultado.class, resultado).setup().get();
        assertEquals("Seu curriculo foi criado.", text(r, R.id.tvMensagemResultado));
        // The result screen leaves "true" under reloadTabVagas in preferences.
        assertEquals("true", new PreferenceStore(r).getValue("reloadTabVagas"));
        cc.destroy();
    }

    @Test
    public void vacancyListRules() {
        login("tok-abc1234");
        backend.state().porPlaca("ABC1234").candidaturas.add("502");
        // "0" is a résumé that exists but is switched off.
        backend.state().porPlaca("ABC1234").curriculo = "0";
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));
        // a switched-off résumé: the applied tab shows the notice, not its vacancies
        View aba = abaConcorridas(a);
        waitUntil(() -> aba.findViewById(R.id.llAvisoSemVagas).getVisibility() == View.VISIBLE);
        assertEquals("Seu currículo está desativado. Ative-o para concorrer às vagas.",
                ((TextView) aba.findViewById(R.id.tvAgregamentoResultado)).getText().toString());

        // back to "Selecione um estado" after a state filter: the whole list, and no spinner left behind
        v(a, R.id.tvFiltro).performClick();
        // Paraná has a single vacancy.
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "Paraná", null, 0);
        waitUntil(() -> text(a, R.id.tvCarregando).equals("1 vaga(s) em Paraná"));
        v(a, R.id.tvFiltro).performClick();
        // The placeholder is the spinner's first entry; choosing it brings back the unfiltered
        // list.
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "Selecione um estado", null, 0);
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));
        // No dialog may stay open once the unfiltered list is back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vacancyAndResumeErrorsOfferRetry() throws Exception {
        login("tok-abc1234");
        // The backend is unreachable from the first load, which shows an error AlertDialog.
        backendFora(true);
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog erro = (AlertDialog) ShadowDialog.getLatestDialog();
        backendFora(false);
        // The backend is reachable again before the positive button retries, so the retry loads
        // the list.
        erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));

        ActivityController<CadastroCurriculo> cc = Robolectric.buildActivity(CadastroCurriculo.class).setup();
        CadastroCurriculo c = cc.get();
        View pessoal = pagina(c, CadastroPessoalFragment.class);
        // The test waits for the CPF to be filled in before replacing it.
        waitUntil(() -> ((TextView) pessoal.findViewById(R.id.etCpf)).getText().length() > 0);
        ((EditText) pessoal.findViewById(R.id.etCpf)).setText("111.444.777-36");
        pessoal.findViewById(R.id.btnAvancarPessoal).performClick();
        // The check digits of 111.444.777-36 don't match, so the field shows an error and the page
        // stays; ending in 35 passes.
        assertEquals("CPF inválido", ((EditText) pessoal.findViewById(R.id.etCpf)).getError().toString());
        ((EditText) pessoal.findViewById(R.id.etCpf)).setText("111.444.777-35");
        pessoal.findViewById(R.id.btnAvancarPessoal).performClick();
        View veiculo = pagina(c, VehicleFormFragment.class);
        waitUntil(() -> ((TextView) veiculo.findViewById(R.id.etCnh)).getText().length() > 0);
        backendFora(true);
        veiculo.findViewById(R.id.btnAvancarVeiculo).performClick();
        // Saving the vehicle page while the backend is unreachable shows an error AlertDialog
        // whose positive button retries.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        backendFora(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = v(c, R.id.viewPagerCadastro);
        aguardar(() -> pager.getCurrentItem() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // The retry saved the CPF typed on the first page.
        assertEquals("111.444.777-35", backend.state().porPlaca("ABC1234").cpf);

        // a photo the backend can't take: the upload spinner closes and the error says so
        View docs = pagina(c, CadastroDocumentosFragment.class);
        backendFora(true);
        opcaoFoto(c, docs.findViewById(R.id.btnDocAutonomo), 1, foto("falha", 0xff0000));
        // The upload dialog is the latest dialog right after picking the photo; a newer one means
        // the failure has been handled.
        Dialog upload = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != upload);
        backendFora(false);
        assertFalse(upload.isShowing());
        // The slot still offers its add button, since no photo was stored.
        assertEquals(View.VISIBLE, docs.findViewById(R.id.btnDocAutonomo).getVisibility());
        cc.destroy();
    }

    @Test
    public void applyRules() {
        login("tok-abc1234");
        Store.Motorista m = backend.state().porPlaca("ABC1234");
        // The driver has already applied to 501.
        m.candidaturas.add("501");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AgregamentoVagaDetalhes.class).putExtra("idoferta", "501");
        AgregamentoVagaDetalhes d = Robolectric.buildActivity(AgregamentoVagaDetalhes.class, i).setup().get();
        waitUntil(() -> text(d, R.id.tvStatusMensagem).equals("Você está concorrendo a esta vaga."));
        // Someone who has already applied gets a status message and no apply button.
        assertEquals(View.GONE, v(d, R.id.btnCandidatar).getVisibility());

        // a switched-off résumé (not a missing one) applies directly and shows the backend's answer
        m.curriculo = "0";
        // The same intent is reused with another vacancy.
        i.putExtra("idoferta", "504");
        AgregamentoVagaDetalhes d2 = Robolectric.buildActivity(AgregamentoVagaDetalhes.class, i).setup().get();
        waitUntil(() -> text(d2, R.id.tvNomeEmpresa).equals("Paraná Cargas"));
        v(d2, R.id.btnCandidatar).performClick();
        waitUntil(() -> shadowOf(d2).peekNextStartedActivity() != null);
        // The backend's refusal reaches the result screen as its message, and no application is
        // recorded.
        assertEquals("Seu currículo precisa estar ativo para concorrer.", shadowOf(d2).getNextStartedActivity().getStringExtra("mensagem"));
        assertFalse(m.candidaturas.contains("504"));
    }

    // ---- issue 23 ----

    @Test
    public void filterSearchWithExpiredSessionSaysSo() {
        login("tok-abc1234");
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));
        // Removing every token ends the session between the first load and the filter search.
        backend.state().porPlaca("ABC1234").tokens.clear(); // the session ended meanwhile
        v(a, R.id.tvFiltro).performClick();
        filtrar((AlertDialog) ShadowDialog.getLatestDialog(), "São Paulo", null, 0);
        // The filter search's error dialog carries its own message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals("Encontramos um erro ao buscar por vaga(s). Tente novamente."));
    }

    @Test
    public void appliedTabMadeCurrentBeforeItIsAttachedLoads() {
        login("tok-abc1234");
        backend.state().porPlaca("ABC1234").candidaturas.add("502");
        // Only create runs, so the pager is moved before any layout has happened.
        ActivityController<AgregamentoHome> home = Robolectric.buildActivity(AgregamentoHome.class).create();
        ((ViewPager) home.get().findViewById(R.id.viewPagerAgregamento)).setCurrentItem(1); // before the pager's first layout
        // Runs the remaining steps setup would run, start, postCreate, resume and visible, then
        // finds the applied tab.
        RecyclerView rv = (RecyclerView) abaConcorridas(home.start().postCreate(null).resume().visible().get()).findViewById(R.id.rvVagas);
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
    }

    @Test
    public void vacancyFilterClearButtonFollowsTheChosenState() {
        login("tok-abc1234");
        AgregamentoHome a = Robolectric.buildActivity(AgregamentoHome.class).setup().get();
        waitUntil(() -> text(a, R.id.tvCarregando).equals("5 vaga(s) de agregamento"));
        v(a, R.id.tvFiltro).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner sp = (Spinner) d.findViewById(R.id.spEstado);
        // Choosing a state shows the neutral clear button, and going back to position 0 hides it.
        sp.setSelection(new EstadoRepository().getPosition("São Paulo"));
        waitUntil(() -> true);
        assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        sp.setSelection(0);
        waitUntil(() -> true);
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    /** A photo that is gone: a device's MediaStore throws, Robolectric's makes up a bitmap for any address. */
    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class UnreadableMedia {
        /**
         * Replaces MediaStore's bitmap loading in the test below, so any uri fails as a missing
         * file does.
         */
        @Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver cr, Uri url) throws java.io.IOException {
            // FileNotFoundException is an IOException, so it fits the declared throws clause.
            throw new java.io.FileNotFoundException(url.toString());
        }
    }

    @Test
    @Config(shadows = UnreadableMedia.class)
    public void unreadablePhotoIsNotSent() throws Exception {
        login("tok-abc1234");
        AlterarDocumentos a = Robolectric.buildActivity(AlterarDocumentos.class).setup().get();
        // The screen is ready once its loading dialog is closed; this driver has no photos.
        aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
        String erro = "Não conseguimos abrir sua foto. Tente novamente.";

        opcaoFoto(a, v(a, R.id.btnDocAutonomo), 1, Uri.fromFile(new File(a.getCacheDir(), "sumiu.jpg"))); // a photo since gone
        // The gallery photo can't be read, so an error dialog appears instead of an upload.
        assertEquals(erro, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // With these permissions granted, choosing the camera goes on to start the camera intent
        // that is read below.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().dismiss();
        // opcaoFoto takes the first GridView, so the old sheet must be gone before the next pick.
        aguardar(() -> achar(a.getWindow().getDecorView(), GridView.class) == null); // the sheet has gone
        opcaoFoto(a, v(a, R.id.btnDocAutonomo), 0, null);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty intent: a camera result that carries no photo.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent()); // the camera saved no photo
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(erro, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // One more pass lets pending work run before the check that nothing reached the backend.
        waitUntil(() -> true);
        // Neither the unreadable gallery photo nor the empty camera result was uploaded.
        assertTrue(backend.state().porPlaca("ABC1234").fotos.isEmpty());
    }
}
