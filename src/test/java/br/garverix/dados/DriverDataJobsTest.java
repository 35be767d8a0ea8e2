/*
 * Drives the driver's own data screens end to end under Robolectric, against the backend shared
 * through BackendSupport. Each test starts from a logged-in session seeded into PreferenceStore.
 * It opens a first activity with intent extras, then follows the intents the app itself starts,
 * screen by screen, through open(). Small helpers type into fields, click views, pick items from
 * the app's list dialogs and wait for alert dialogs by their message text. Results that arrive
 * later are awaited with waitUntil or dialog() before the test checks the backend's Store record
 * or the saved preferences.
 */
package br.garverix.dados;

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
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.BackendSupport;
import br.garverix.R;
import br.garverix.atividades.AvisoCurriculo;
import br.garverix.atividades.Browser;
import br.garverix.atividades.Configuracoes;
import br.garverix.atividades.DadosContato;
import br.garverix.atividades.DadosPessoais;
import br.garverix.atividades.DadosSenha;
import br.garverix.atividades.DadosVeiculo;
import br.garverix.atividades.ExcluirVeiculo;
import br.garverix.atividades.MeusDados;
import br.garverix.atividades.NotificationChoose;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.comofunciona.ComoFunciona;
import br.garverix.preferences.PreferenceStore;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Store;

/** Issue 13, jobs 5-9: my data, password change, vehicle deletion, settings, notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class DriverDataJobsTest extends BackendSupport {

    /**
     * The same preference store the app reads. It is seeded before each test and read back to see
     * what the app wrote, such as curriculo and the emptied token.
     */
    private PreferenceStore prefs;

    @Before
    public void loggedIn() {
        // Robolectric does not start the manifest's providers; Firebase's init provider runs at process start on a device
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // tok-abc1234 is the session whose saves the tests later find on the record for plate
        // ABC1234. Tests that need another session overwrite the token before opening a screen.
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putValue("token", "tok-abc1234");
        prefs.putValue("placa", "ABC1234");
        prefs.putValue("pais", "brasileiro");
    }

    /**
     * Reads the backend's current record for a plate. deleteVehicleJob expects null here once the
     * record is removed.
     */
    private static Store.Motorista driver(String placa) {
        return backend.state().porPlaca(placa);
    }

    /** Starts the activity that `from` started last (a fresh `cls` when from is null), with the given extras. */
    private static <T extends Activity> T open(Activity from, Class<T> cls, String... extras) {
        // With a caller, this takes the next intent from that activity's started-activity queue,
        // so each open() consumes one intent. If nothing was started, i is null and getComponent
        // throws NullPointerException. If another class was started, the assert fails.
        Intent i = from == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Extras come as key, value pairs. An odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // An error set on the field wins over its text and comes back with a leading '!'. One
        // assert can then tell a refusal such as '!CPF inválido' from typed content.
        return v.getError() != null ? "!" + v.getError() : v.getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a dialog showing `text` and presses its positive button when asked. */
    private static AlertDialog dialog(String text, boolean ok) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing, closed or message-less dialog counts as not shown yet. An older dialog
            // left open with another text therefore does not end the wait.
            TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            return m != null && m.getText().toString().contains(text);
        });
        // Read again after the wait, so this is the dialog whose message matched.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (ok) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> true);
        }
        return d;
    }

    /**
     * Chooses an item by exact text from the lvPaises list of the latest dialog; the state and
     * year pickers here both use that list. performItemClick gets the index as both position and
     * id. If no item matches, an AssertionError names the missing text.
     */
    private static void pick(String item) {
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPaises);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).toString().equals(item)) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void myDataJob() {
        // curriculo 1 makes the résumé switch start checked, as asserted at the end of this test.
        MeusDados home = open(null, MeusDados.class, "token", "tok-abc1234", "placa", "ABC1234", "pais", "brasileiro", "curriculo", "1");

        // personal data
        click(home, R.id.llDadosPessoais);
        Activity p = open(home, DadosPessoais.class);
        type(p, R.id.etNome, "João Pereira");
        type(p, R.id.etCpf, "11144477735");
        click(p, R.id.etEstado);
        pick("Paraná");
        AutoCompleteTextView cidade = (AutoCompleteTextView) p.findViewById(R.id.etCidade);
        cidade.setText("Curitiba");
        // Typing a city alone is refused (see personalDataRefusedOnScreen), so the test calls the
        // autocomplete's item listener with a chosen suggestion. The position is that of the first
        // suggestion starting with Curitiba. A throwaway ListView holds the same adapter and
        // serves as the parent passed to the listener. If no suggestion matches, the search runs
        // past the adapter's end and throws.
        ListView sugestoes = new ListView(p);
        sugestoes.setAdapter(cidade.getAdapter());
        int pos = 0;
        while (!cidade.getAdapter().getItem(pos).toString().startsWith("Curitiba")) pos++;
        cidade.getOnItemClickListener().onItemClick(sugestoes, null, pos, pos);
        type(p, R.id.etEndereco, "Av. Brasil, 5");
        type(p, R.id.etNascimento, "01021990");
        click(p, R.id.btnSalvarPessoais);
        dialog("Dados pessoais alterados.", true);
        assertTrue(p.isFinishing());
        Store.Motorista m = driver("ABC1234");
        // The CPF was typed bare and comes back masked, and 01021990 comes back as 01/02/1990. The
        // state and city are stored as the codes 17 and 2041.
        assertEquals("João Pereira|111.444.777-35|17|2041|Av. Brasil, 5|01/02/1990",
                String.join("|", m.nome, m.cpf, m.estado, m.cidade, m.endereco, m.nascimento));

        // vehicle data: loaded, changed, saved
        click(home, R.id.llDadosVeiculo);
        Activity v = open(home, DadosVeiculo.class);
        // The vehicle fields are filled from the backend, so the test waits for the plate before
        // reading them.
        waitUntil(() -> ((TextView) v.findViewById(R.id.tvPlaca)).getText().toString().equals("ABC1234"));
        assertEquals("Carreta LS Graneleiro FH 540", text(v, R.id.etTipoVeiculo) + " " + text(v, R.id.etCarroceria) + " " + text(v, R.id.etModelo));
        type(v, R.id.etModelo, "FH 460");
        click(v, R.id.etAno);
        pick("2020");
        click(v, R.id.btnSalvarVeiculo);
        dialog("Dados do veículo alterados.", true);
        // m was fetched after the personal-data save and is read again here. This relies on the
        // backend updating the same record object in place.
        assertEquals("FH 460 2020 3", m.modelo + " " + m.ano + " " + m.tipoveiculo);

        // contact phones
        click(home, R.id.llDadosContato);
        Activity c = open(home, DadosContato.class);
        ViewGroup card = (ViewGroup) ((ViewGroup) c.findViewById(R.id.llTelefones)).getChildAt(0);
        EditText numero = (EditText) card.findViewById(R.id.editCadastroCelular);
        // Appended one character at a time, as typing would, so any watcher on the field runs for
        // each keystroke. The stored number comes back formatted as (41) 99123-4567.
        for (char d : "41991234567".toCharArray()) numero.append(String.valueOf(d));
        ((Spinner) card.findViewById(R.id.spTipo)).setSelection(2);
        click(c, R.id.btnSalvarContato);
        dialog("Telefones alterados.", true);
        // Spinner position 2 is stored as tipo 3, and the +55 country code is stored though it was
        // never typed.
        assertEquals("(41) 99123-4567 3 +55", m.telefones.get(0).numero + " " + m.telefones.get(0).tipo + " " + m.telefones.get(0).ddi);

        // résumé off and on again
        SwitchCompat sw = (SwitchCompat) home.findViewById(R.id.swCurriculo);
        assertTrue(sw.isChecked());
        // The wait is on the preference the app writes once the change is done; only then is the
        // backend record checked.
        sw.performClick();
        waitUntil(() -> "0".equals(prefs.getValue("curriculo")));
        assertEquals("0", m.curriculo);
        sw.performClick();
        waitUntil(() -> "1".equals(prefs.getValue("curriculo")));
        assertEquals("1", m.curriculo);
    }

    @Test
    public void personalDataRefusedOnScreen() {
        Activity p = open(null, DadosPessoais.class, "token", "tok-abc1234");
        type(p, R.id.etNome, "João");
        type(p, R.id.etCpf, "11144477700");
        click(p, R.id.btnSalvarPessoais);
        assertEquals("!CPF inválido", text(p, R.id.etCpf));
        type(p, R.id.etCpf, "11144477735");
        click(p, R.id.btnSalvarPessoais);
        assertEquals("!Selecione um estado", text(p, R.id.tvInvisibleEstado));
        click(p, R.id.etEstado);
        pick("Paraná");
        type(p, R.id.etCidade, "Curitibinha");
        click(p, R.id.btnSalvarPessoais);
        assertEquals("!Cidade não existe", text(p, R.id.tvInvisibleCidade));
        type(p, R.id.etCidade, "Curitiba");
        click(p, R.id.btnSalvarPessoais);
        assertEquals("!Digite e selecione uma cidade", text(p, R.id.tvInvisibleCidade));
        assertEquals("João da Silva", driver("ABC1234").nome);
    }

    @Test
    public void vehicleLoadFailureOffersRetryAndCancelCloses() {
        // The stored token and the extra token are both tok-expirado, so loading fails and the app
        // shows the failure dialog instead of the data.
        prefs.putValue("token", "tok-expirado");
        Activity v = open(null, DadosVeiculo.class, "token", "tok-expirado");
        AlertDialog d = dialog("Não conseguimos carregar os dados.", false);
        // The negative button is the one that closes the screen; the other button is not pressed
        // here.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(v::isFinishing);
    }

    @Test
    public void resumeSwitchWithoutResumeOpensRegistration() {
        prefs.putValue("token", "tok-xyz9876");
        // curriculo 2 belongs to the session for plate XYZ9876. Turning the switch on opens
        // AvisoCurriculo, the switch returns to off, and the backend keeps 2.
        MeusDados home = open(null, MeusDados.class, "token", "tok-xyz9876", "pais", "brasileiro", "curriculo", "2");
        SwitchCompat sw = (SwitchCompat) home.findViewById(R.id.swCurriculo);
        sw.performClick();
        waitUntil(() -> !sw.isChecked());
        open(home, AvisoCurriculo.class);
        assertEquals("2", driver("XYZ9876").curriculo);
    }

    @Test
    public void passwordChangeJob() {
        Configuracoes settings = open(null, Configuracoes.class, "token", "tok-abc1234");
        click(settings, R.id.llAlterarSenha);
        DadosSenha s = open(settings, DadosSenha.class);
        type(s, R.id.etSenhaAntiga, "senha123");
        type(s, R.id.etSenhaNova1, "nova4567");
        type(s, R.id.etSenhaNova2, "nova4567");
        // On this screen the save button carries the id excluirVeiculo.
        click(s, R.id.excluirVeiculo);
        dialog("Senha alterada.", true);
        assertTrue(s.isFinishing());
        assertEquals("nova4567", driver("ABC1234").senha);
        // No line of the backend's access log may contain the old or the new password.
        for (String line : backend.accessLog()) assertFalse(line, line.contains("senha123") || line.contains("nova4567"));
    }

    @Test
    public void passwordChangeRefusals() {
        DadosSenha s = open(null, DadosSenha.class, "token", "tok-abc1234");
        type(s, R.id.etSenhaAntiga, "senha123");
        type(s, R.id.etSenhaNova1, "nova4567");
        type(s, R.id.etSenhaNova2, "nova4568");
        click(s, R.id.excluirVeiculo);
        EditText nova1 = (EditText) s.findViewById(R.id.etSenhaNova1);
        // Mismatched new passwords are refused on screen: the first field is emptied and the error
        // is put on it.
        assertEquals("", nova1.getText().toString());
        assertEquals("Digite duas senhas iguais", nova1.getError().toString());
        type(s, R.id.etSenhaNova1, "abc12");
        click(s, R.id.excluirVeiculo);
        // Five characters fall below the six-character minimum.
        assertEquals("Sua nova senha deve conter no mínimo 6 caracteres", nova1.getError().toString());
        // Both refusals stayed on screen; no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        type(s, R.id.etSenhaAntiga, "errada1");
        type(s, R.id.etSenhaNova1, "nova4567");
        type(s, R.id.etSenhaNova2, "nova4567");
        click(s, R.id.excluirVeiculo);
        // A wrong current password passes the on-screen checks but is refused in a dialog. The
        // screen stays open and the stored password is unchanged.
        dialog("A senha atual está incorreta.", true);
        assertFalse(s.isFinishing());
        assertEquals("senha123", driver("ABC1234").senha);
    }

    @Test
    public void deleteVehicleJob() {
        Configuracoes settings = open(null, Configuracoes.class, "token", "tok-abc1234");
        // On the settings screen, excluirVeiculo opens the delete screen; on ExcluirVeiculo the
        // same id is the confirm button.
        click(settings, R.id.excluirVeiculo);
        ExcluirVeiculo e = open(settings, ExcluirVeiculo.class);
        assertEquals("ABC1234", ((TextView) e.findViewById(R.id.placaExcluirVeiculo)).getText().toString());

        type(e, R.id.senhaExcluirVeiculo, "errada1");
        click(e, R.id.excluirVeiculo);
        // Each attempt asks for confirmation first. A wrong password then brings a second dialog
        // and clears the password field.
        dialog("Tem certeza", true);
        dialog("Entre com os dados corretos", true);
        assertEquals("", ((TextView) e.findViewById(R.id.senhaExcluirVeiculo)).getText().toString());

        type(e, R.id.senhaExcluirVeiculo, "senha123");
        click(e, R.id.excluirVeiculo);
        dialog("Tem certeza", true);
        // With the right password the screen finishes and starts ActivityAbertura. The backend
        // record is gone and the saved token is empty.
        waitUntil(e::isFinishing);
        open(e, ActivityAbertura.class);
        assertNull(driver("ABC1234"));
        assertEquals("", prefs.getValue("token"));
    }

    @Test
    public void settingsJob() {
        Configuracoes s = open(null, Configuracoes.class, "token", "tok-abc1234");
        // The two spaces before 1.0 belong to the expected text.
        assertEquals("Você está utilizando a versão  1.0", ((TextView) s.findViewById(R.id.configuracoesVersao)).getText().toString());
        // Each row pairs a view id with the activity class its click must start. Taking each
        // intent from the queue keeps one row's intent from being read by the next row.
        Object[][] rows = {
                {R.id.llQuemSomos, ComoFunciona.class}, {R.id.buttonCondicoesDeUso, Browser.class},
                {R.id.llAlterarSenha, DadosSenha.class}, {R.id.excluirVeiculo, ExcluirVeiculo.class},
                {R.id.llNotification, NotificationChoose.class}};
        for (Object[] row : rows) {
            click(s, (Integer) row[0]);
            Intent i = shadowOf(s).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), i.getComponent().getClassName());
        }
        click(s, R.id.llIndique);
        Intent share = shadowOf(s).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an intent whose EXTRA_TEXT holds the share
        // link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("https://link.example/checkin"));
        click(s, R.id.llContato);
        // Contact opens an AlertDialog list; only its first option is checked.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("WhatsApp", options.getAdapter().getItem(0));
    }

    @Test
    public void notificationPreferencesJob() {
        // Opened without extras, so the screen relies on the preferences seeded in loggedIn.
        NotificationChoose n = open(null, NotificationChoose.class);
        ViewGroup list = (ViewGroup) n.findViewById(R.id.llNotificationTypes);
        // Four rows appear once the notification types arrive. Row 1 is the type the backend
        // records as 2 when it is switched off.
        waitUntil(() -> list.getChildCount() == 4);
        View row = list.getChildAt(1);
        assertEquals("Vagas de agregamento", ((TextView) row.findViewById(R.id.tvNotificationNome)).getText().toString());
        SwitchCompat sw = (SwitchCompat) row.findViewById(R.id.swNotification);
        assertTrue(sw.isChecked());
        sw.performClick();
        waitUntil(() -> driver("ABC1234").notificacoesDesligadas.contains("2"));
        assertFalse(sw.isChecked());

        // a switch that cannot reach the backend goes back
        ConnectivityManager cm = (ConnectivityManager) n.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the switch cannot reach the backend. Turning it back on is
        // undone, and the backend still lists type 2 as off.
        shadowOf(cm).setActiveNetworkInfo(null);
        sw.performClick();
        waitUntil(() -> !sw.isChecked());
        assertTrue(driver("ABC1234").notificacoesDesligadas.contains("2"));
    }

    @Test
    public void phonePastedInInternationalFormGetsTheFormatHelp() {
        Activity c = open(null, DadosContato.class, "token", "tok-abc1234");
        ViewGroup card = (ViewGroup) ((ViewGroup) c.findViewById(R.id.llTelefones)).getChildAt(0);
        EditText numero = (EditText) card.findViewById(R.id.editCadastroCelular);
        // A number pasted with its country code opens a help dialog showing it split into area
        // code and number. The card's error row becomes visible, and OK then empties the field.
        numero.setText("+55(41)33334444");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+55(41)33334444", ((TextView) help.findViewById(R.id.dddTelefone)).getText().toString()
                + ((TextView) help.findViewById(R.id.numeroTelefone)).getText());
        assertEquals(View.VISIBLE, card.findViewById(R.id.errorPhoneNumber).getVisibility());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("", numero.getText().toString());
    }

    // ---- issue 23: résumé switch ----

    @Test
    public void resumeSwitchOfflineGoesBackAndSaysSo() {
        MeusDados home = open(null, MeusDados.class, "token", "tok-abc1234", "placa", "ABC1234", "pais", "brasileiro", "curriculo", "1");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network removed after the screen is up. Unchecking the switch then shows a connection
        // error, the switch stays checked, and the backend keeps curriculo 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwitchCompat sw = (SwitchCompat) home.findViewById(R.id.swCurriculo);
        sw.performClick();
        dialog("Erro de conexão, tente novamente.", true);
        assertTrue(sw.isChecked());
        assertEquals("1", driver("ABC1234").curriculo);
    }
}
