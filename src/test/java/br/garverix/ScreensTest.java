/*
 * Opens each activity in turn under Robolectric with the intent extras its caller supplies, and
 * checks that each one is created. The BackendSupport setup and teardown run around the test.
 * Preferences and permissions are prepared once, then open builds each screen and pumps the main
 * looper so the screen's background work can finish.
 */
package br.garverix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.garverix.atividades.*;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.comofunciona.ComoFunciona;
import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.atividades.login.ActivityLogin;
import br.garverix.atividades.zopim.ActivityZopim;
import br.garverix.preferences.PreferenceStore;
import br.garverix.repom.AddCartaoRepom;

/** Every screen opens with the extras that the place starting it gives, for a driver who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends BackendSupport {

    /**
     * The same value goes into preferences and extras, so a screen that reads the token from
     * either place sees one value.
     */
    private static final String TOKEN = "tok-abc1234";

    @Test
    public void everyScreenOpensFromItsStarter() {
        // These permissions are granted up front, so screens that check them find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The logged-in state is kept in preferences, which screens read alongside their extras.
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putValue("token", TOKEN);
        prefs.putValue("placa", "ABC1234");
        prefs.putValue("pais", "brasileiro");

        open(ActivityAbertura.class);
        open(ActivityLogin.class);
        open(Cadastro.class, "pais", "Brasil");
        open(RecuperarSenha.class, "pais", "Brasil");
        open(Checkin.class, "token", TOKEN, "placa", "ABC1234");
        open(Localizacao.class, "token", TOKEN, "placa", "ABC1234", "pais", "brasileiro");
        open(Cargas.class, "token", TOKEN, "placa", "ABC1234", "localizacao", "São Paulo/SP", "raio", "80",
                "checkinOrigem", "1", "origem", "checkin");
        open(ActivityFreteDetalhes.class, "token", TOKEN, "tokenFrete", "fr101");
        open(Mapa.class, "token", TOKEN, "placa", "ABC1234", "raio", "80", "checkinOrigem", "1");
        open(Empresas.class, "token", TOKEN, "localizacao", "São Paulo/SP", "codcidade", "5214");
        open(DetalhesEmpresas.class, "token", TOKEN, "idEmpresa", "emp01");
        open(MeusCartoes.class, "token", TOKEN);
        open(AddCartaoRepom.class, "token", TOKEN);
        open(AgregamentoHome.class, "token", TOKEN, "placa", "ABC1234", "pais", "brasileiro");
        open(AgregamentoVagaDetalhes.class, "token", TOKEN, "idoferta", "501");
        open(AgregamentoResultado.class, "mensagem", "Candidatura enviada", "atividade", "vaga");
        open(AvisoCurriculo.class, "token", TOKEN);
        open(CadastroCurriculo.class, "token", TOKEN);
        open(AlterarDocumentos.class, "token", TOKEN);
        open(MeusDados.class, "token", TOKEN, "placa", "ABC1234", "pais", "brasileiro", "curriculo", "1");
        open(DadosPessoais.class, "token", TOKEN);
        open(DadosVeiculo.class, "token", TOKEN);
        open(DadosContato.class, "token", TOKEN, "pais", "brasileiro");
        open(DadosSenha.class, "token", TOKEN);
        open(ExcluirVeiculo.class, "token", TOKEN);
        open(Configuracoes.class, "token", TOKEN);
        open(NotificationChoose.class, "token", TOKEN);
        open(ComoFunciona.class, "token", TOKEN);
        open(Browser.class, "url", backend.baseUrl() + "maps/fretes.php?token=" + TOKEN);
        open(ActivityZopim.class);
        open(SemConexao.class, "token", TOKEN);
        // open only sets extras, so this intent, which carries its data in the action string, is
        // built by hand.
        Intent redirect = new Intent(RuntimeEnvironment.getApplication(), NotificationRedirect.class)
                .setAction("1;class://br.garverix.atividades.MeusCartoes;1");
        assertNotNull(Robolectric.buildActivity(NotificationRedirect.class, redirect).setup().get());
        // The condition holds on the first check, so this runs exactly one 20 ms looper round
        // before the test ends.
        waitUntil(() -> true);
    }

    /**
     * extras are key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private void open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup drives the activity through create, start and resume, so work started there is
        // already queued.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull(activity);
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        int[] rounds = {0};
        // The condition is true on the 31st check, so each screen gets 31 looper rounds of 20 ms
        // (620 ms of looper clock) and 30 real sleeps of 20 ms.
        waitUntil(() -> ++rounds[0] > 30);
    }
}
