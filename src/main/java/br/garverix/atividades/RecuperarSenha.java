/*
 * Recovers a driver's password across up to four ViewFlipper pages. The e-mail page checks the
 * plate with PlateCheckTask, and continueRecovery then sends the password with
 * PasswordRecoverTask. showSmsFallbackDialog instead moves to the phone page, where SmsTask sends
 * a code, TokenVerifyTask checks it and PasswordChangeTask sets the new password. Fields carry
 * state between steps: placa is fixed by the plate check and reused by the SMS and code steps, and
 * tokenRecuperacao from the code check authorises the change. Each step puts a fresh progress
 * dialog into progressDialog, which fecharProgresso closes from the result callbacks.
 */
package br.garverix.atividades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.garverix.R;
import br.garverix.atividades.login.ActivityLogin;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.configuracoes.TelephoneInfo;
import br.garverix.dialogs.MessageDialog;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.PasswordChangeTask;
import br.garverix.tasks.PasswordRecoverTask;
import br.garverix.tasks.PlateCheckTask;
import br.garverix.tasks.SmsTask;
import br.garverix.tasks.TokenVerifyTask;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Password recovery for the country in the "pais" extra. Page 0 sends the password to the
 * plate's e-mail; when the server offers it, pages 1 to 3 recover it by SMS (phone, code, new
 * password). SmsTask, TokenVerifyTask and PasswordChangeTask leave their progress dialog open, so
 * the callbacks below close it.
 */
public class RecuperarSenha extends AppCompatActivity {

    /**
     * Page numbers equal the ViewFlipper child positions and index titulos; voltar steps back by
     * subtracting one, so the order must match the layout.
     */
    private static final int PAGINA_EMAIL = 0;
    private static final int PAGINA_TELEFONE = 1;
    private static final int PAGINA_CODIGO = 2;
    private static final int PAGINA_SENHA = 3;

    /**
     * Static and public, pointing at this screen's e-mail field once onCreate runs; verificarPlaca
     * and continueRecovery read the e-mail from it.
     */
    public static EditText emailInput;

    private Toolbar toolbar;
    private ViewFlipper vfRecuperar;
    private EditText editPlaca;
    private EditText editDdi;
    private EditText editTelefone;
    private EditText editCodigo;
    private EditText editNovaSenha;
    private EditText editConfirmaSenha;

    private ProgressDialog progressDialog;
    /**
     * Default when the "pais" extra is missing; it picks the plate rules, the hint and the
     * dialling code.
     */
    private String pais = "Brasil";
    /**
     * Stored by verificarPlaca in its normalised form and reused by enviarSms and verificarCodigo;
     * it is empty until a plate is checked.
     */
    private String placa = "";
    /**
     * Empty until showTokenResultDialog stores the server's token after a correct code.
     */
    private String tokenRecuperacao = "";

    private final String[] titulos = {"Recuperar senha", "Recuperar por SMS", "Código de verificação", "Nova senha"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recuperar_senha);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("pais") != null) {
            pais = getIntent().getStringExtra("pais");
        }

        vfRecuperar = (ViewFlipper) findViewById(R.id.vfRecuperar);
        editPlaca = (EditText) findViewById(R.id.editPlacaRecuperar);
        emailInput = (EditText) findViewById(R.id.editEmailRecuperar);
        editDdi = (EditText) findViewById(R.id.editDdiRecuperar);
        editTelefone = (EditText) findViewById(R.id.editTelefoneRecuperar);
        editCodigo = (EditText) findViewById(R.id.editCodigoSms);
        editNovaSenha = (EditText) findViewById(R.id.editNovaSenha);
        editConfirmaSenha = (EditText) findViewById(R.id.editConfirmaSenha);

        ((TextView) findViewById(R.id.tvPaisRecuperar)).setText(getString(R.string.recuperar_pais, pais));
        // Brazil gets its own plate hint and +55, and Argentina gets +54; any other country starts
        // with an empty dialling code, which enviarSms rejects until one is typed.
        if (pais.equals("Brasil")) {
            editPlaca.setHint(R.string.recuperar_placa_brasil);
            editDdi.setText("+55");
        } else {
            editPlaca.setHint(R.string.recuperar_placa);
            if (pais.equals("Argentina")) {
                editDdi.setText("+54");
            }
        }

        findViewById(R.id.btRecuperarEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarPlaca();
            }
        });
        findViewById(R.id.btEnviarSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarSms();
            }
        });
        findViewById(R.id.btVerificarCodigo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarCodigo();
            }
        });
        findViewById(R.id.btAlterarSenha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alterarSenha();
            }
        });

        // Sets the first title; if page 0 is already on screen, no animation runs.
        mostrarPagina(PAGINA_EMAIL, false);
    }

    private void verificarPlaca() {
        // Only Brazilian plates lose hyphens, so "ABC-1234" becomes "ABC1234"; other countries
        // keep the text as typed, trimmed.
        placa = pais.equals("Brasil") ? editPlaca.getText().toString().replace("-", "").trim() : editPlaca.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        // Minimum length is 7 for Brazil and 6 elsewhere, so "ABC123" passes abroad but fails in
        // Brazil.
        if (placa.length() < (pais.equals("Brasil") ? 7 : 6)) {
            mostrarErro(editPlaca, "Digite sua placa");
            return;
        }
        // The e-mail must match Android's address pattern before any request is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mostrarErro(emailInput, "Digite um e-mail válido");
            return;
        }
        // A new dialog is made for each step; the field always points to the latest, so
        // fecharProgresso closes the current one.
        progressDialog = novoProgresso("Verificando placa...");
        new PlateCheckTask(this, progressDialog).execute(placa, email, pais);
    }

    /**
     * The plate is registered: the password goes to the e-mail typed on the first page.
     */
    public void continueRecovery() {
        // Reads the e-mail field again rather than a stored value, and uses the plate kept by
        // verificarPlaca.
        progressDialog = novoProgresso("Enviando sua senha...");
        new PasswordRecoverTask(this, progressDialog).execute(placa, emailInput.getText().toString().trim());
    }

    public void showPlateError(String msg) {
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", msg);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the cursor back on the plate so it can be corrected.
                editPlaca.requestFocus();
            }
        });
        messageDialog.show();
    }

    /**
     * The server cannot send the password by e-mail for this plate and offers the SMS path.
     */
    public void showSmsFallbackDialog(String msg) {
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", msg);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("Receber por SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Slides forward to the phone page and then tries to fill in the device's number.
                mostrarPagina(PAGINA_TELEFONE, true);
                preencherTelefone();
            }
        });
        messageDialog.getBuilder().setNegativeButton("Cancelar", null);
        messageDialog.show();
    }

    /**
     * Connection or reading failure of the plate check or of the password change; retrying runs
     * the step of the page on screen again.
     */
    public void showPlateRetryDialog(String msg) {
        // Closes the running step's dialog before the notice appears.
        fecharProgresso();
        // A null or blank message is replaced by a generic connection notice.
        if (msg == null || msg.trim().equals("")) {
            msg = "Não conseguimos conectar. Verifique sua conexão.";
        }
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", msg);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The step to repeat follows the page on screen: on the new-password page the
                // change is sent again, and on any other page the plate is checked again.
                if (vfRecuperar.getDisplayedChild() == PAGINA_SENHA) {
                    alterarSenha();
                } else {
                    verificarPlaca();
                }
            }
        });
        messageDialog.getBuilder().setNegativeButton("Cancelar", null);
        messageDialog.show();
    }

    private void preencherTelefone() {
        // With the permission granted the number is filled at once; otherwise it is requested,
        // with an explanation chosen below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            colocarTelefoneDoChip();
        } else {
            List<Integer> mensagens = new ArrayList<>();
            // The preference keyed by this class name stays empty until the user picks never ask
            // again; after that, the message points to the app settings.
            if (new PreferenceStore(this).getValue(getLocalClassName()).equals("")) {
                mensagens.add(R.string.permissao_telefone);
            } else {
                mensagens.add(R.string.permissao_telefone_settings);
            }
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, mensagens);
        }
    }

    private void colocarTelefoneDoChip() {
        String numero = new TelephoneInfo(this).getPhoneNumber();
        // Fills only when the device reports a number and the field is still empty, so a typed
        // number is never overwritten.
        if (!numero.equals("") && editTelefone.getText().toString().trim().equals("")) {
            editTelefone.setText(numero);
        }
        editTelefone.requestFocus();
    }

    /**
     * The user refused to explain or grant the phone permission: the number is typed by hand.
     */
    public void onPermissionsDenied() {
        editTelefone.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to PermissionHelper's request code are handled; grantResults shares the
        // indexes of permissions.
        if (requestCode == PermissionHelper.requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    colocarTelefoneDoChip();
                } else {
                    // "Never ask again" is kept, so the next explanation points to the settings.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // shouldShowRequestPermissionRationale returning false after a denial
                        // means never ask again was chosen, so it is recorded; otherwise the
                        // record is cleared.
                        new PreferenceStore(this).putValue(getLocalClassName(), getLocalClassName());
                    } else {
                        new PreferenceStore(this).putValue(getLocalClassName(), "");
                    }
                    onPermissionsDenied();
                }
            }
        }
    }

    private void enviarSms() {
        String telefone = editTelefone.getText().toString().trim();
        String ddi = editDdi.getText().toString().trim();

        // The dialling code needs at least one digit, so "+" alone is rejected.
        if (ddi.replaceAll("[^0-9]", "").equals("")) {
            mostrarErro(editDdi, "Digite o DDI");
            return;
        }
        // At least 8 digits must remain once other characters are dropped: "3333-444" has 7 and is
        // rejected, while "(11) 98765-432" has 11 and passes.
        if (telefone.replaceAll("[^0-9]", "").length() < 8) {
            mostrarErro(editTelefone, "Digite seu telefone");
            return;
        }
        progressDialog = novoProgresso("Enviando SMS...");
        // The phone and dialling code are sent as typed, not stripped, along with the plate and
        // country.
        new SmsTask(this, progressDialog).execute(telefone, placa, pais, ddi);
    }

    public void showSmsSendErrorDialog(String msg) {
        fecharProgresso();
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", msg);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enviarSms();
            }
        });
        messageDialog.getBuilder().setNegativeButton("Cancelar", null);
        messageDialog.show();
    }

    /**
     * Status "1": the SMS went out and the code page opens. Any other status only shows the
     * server's message.
     */
    public void handleSendResponse(String message, String status) {
        fecharProgresso();
        // Only status "1" after trimming counts as sent; null or anything else keeps the user on
        // the phone page.
        final boolean enviado = status != null && status.trim().equals("1");
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", message);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page change waits for OK, so the message is read first.
                if (enviado) {
                    mostrarPagina(PAGINA_CODIGO, true);
                    editCodigo.requestFocus();
                } else {
                    editTelefone.requestFocus();
                }
            }
        });
        messageDialog.show();
    }

    private void verificarCodigo() {
        String codigo = editCodigo.getText().toString().trim();
        // Only an empty code is rejected here; its format is left to the server.
        if (codigo.equals("")) {
            mostrarErro(editCodigo, "Digite o código recebido");
            return;
        }
        progressDialog = novoProgresso("Verificando código...");
        // The plate from the first page is sent with the typed code.
        new TokenVerifyTask(this, this, progressDialog).execute(placa, codigo);
    }

    public void showCodeErrorDialog(String msg) {
        fecharProgresso();
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", msg);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("OK", null);
        messageDialog.show();
    }

    /**
     * Status "1": the code is right and tokenRecuperacao authorises the password change on the
     * next page. Otherwise the code is asked again.
     */
    public void showTokenResultDialog(String tokenRecuperacao, String status, String mensagem) {
        fecharProgresso();
        if (status.trim().equals("1")) {
            // Stored for alterarSenha; a later wrong code does not clear it.
            this.tokenRecuperacao = tokenRecuperacao;
            mostrarPagina(PAGINA_SENHA, true);
            editNovaSenha.requestFocus();
        } else {
            MessageDialog messageDialog = new MessageDialog(this, "Aviso", mensagem);
            messageDialog.createBuilder();
            messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The wrong code is cleared so the next one is typed fresh.
                    editCodigo.setText("");
                    editCodigo.requestFocus();
                }
            });
            messageDialog.show();
        }
    }

    private void alterarSenha() {
        String senha = editNovaSenha.getText().toString();
        String confirmacao = editConfirmaSenha.getText().toString();

        // Length is counted after trimming, but the untrimmed text is sent: "  abc  " fails with
        // 3, while " abcdef" passes and keeps its space.
        if (senha.trim().length() < 6) {
            mostrarErro(editNovaSenha, "A senha deve ter no mínimo 6 caracteres");
            return;
        }
        // Compared untrimmed, so a trailing space in only one of the fields fails the check.
        if (!senha.equals(confirmacao)) {
            mostrarErro(editConfirmaSenha, "As senhas não conferem");
            return;
        }
        progressDialog = novoProgresso("Alterando senha...");
        // The change is authorised by the token from the code step, not by the plate.
        new PasswordChangeTask(this, progressDialog).execute(tokenRecuperacao, senha, confirmacao);
    }

    /**
     * Status "1": the password was changed and the driver goes to the login.
     */
    public void showResultDialog(String status, String message) {
        fecharProgresso();
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", message);
        messageDialog.createBuilder();
        // On success the only button leads to the login; any other status just shows the message
        // with OK.
        if (status.trim().equals("1")) {
            messageDialog.getBuilder().setPositiveButton("Fazer login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToLogin();
                }
            });
            messageDialog.show();
            messageDialog.setCancelable(false);
        } else {
            messageDialog.getBuilder().setPositiveButton("OK", null);
            messageDialog.show();
        }
    }

    public void goToLogin() {
        Intent intent = new Intent(this, ActivityLogin.class);
        // If a login activity is already in the task, CLEAR_TOP closes the screens above it
        // instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void mostrarPagina(int pagina, boolean avancando) {
        // When the page is already shown nothing flips or animates, but the title is still set.
        if (vfRecuperar.getDisplayedChild() != pagina) {
            // Forward slides the new page in from the right; backward slides it in from the left.
            if (avancando) {
                vfRecuperar.setInAnimation(this, R.anim.in_from_right_recuperar);
                vfRecuperar.setOutAnimation(this, R.anim.out_to_left_recuperar);
            } else {
                vfRecuperar.setInAnimation(this, R.anim.in_from_left_recuperar);
                vfRecuperar.setOutAnimation(this, R.anim.out_to_right_recuperar);
            }
            vfRecuperar.setDisplayedChild(pagina);
        }
        // Needs one title per page, since it is indexed by the page number.
        getSupportActionBar().setTitle(titulos[pagina]);
    }

    private void mostrarErro(EditText campo, String mensagem) {
        // The error text is formatted by ErrorMessage, and focus moves to the field.
        campo.setError(new ErrorMessage().errorText(mensagem));
        campo.requestFocus();
    }

    /**
     * The dialog is only created here, not shown.
     */
    private ProgressDialog novoProgresso(String mensagem) {
        ProgressDialog progresso = new ProgressDialog(this);
        progresso.setMessage(mensagem);
        progresso.setCancelable(false);
        return progresso;
    }

    private void fecharProgresso() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back and up go one page back; on the first page they leave the screen.
     */
    private void voltar() {
        int pagina = vfRecuperar.getDisplayedChild();
        if (pagina == PAGINA_EMAIL) {
            finish();
        } else {
            // Going back keeps the typed values and the stored plate and token, so moving forward
            // again reuses them.
            mostrarPagina(pagina - 1, false);
        }
    }

    @Override
    public void onBackPressed() {
        voltar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            voltar();
            return true;
        }
        return super.onOptionsItemSelected(item);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any step's dialog still open when the screen goes.
        fecharProgresso();
    }
}
