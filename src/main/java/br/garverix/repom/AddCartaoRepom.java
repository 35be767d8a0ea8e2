/*
 * Screen where the user enters a CPF and a card number split across four fields, checks the card's
 * balance on the server and, on success, moves to MeusCartoes. On creation it starts BuscarCpfTask
 * with the token from the launching intent, and that task calls back preencherCpf or mostrarErro.
 * Submitting, by button or menu, runs consultarCpf, which validates the fields and starts
 * BuscarSaldoTask; its result comes back through processarResultado or mostrarErro. The four
 * number fields push focus forward when filled and back to the first empty earlier field when
 * focused, so they fill in order.
 */
package br.garverix.repom;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.MeusCartoes;
import br.garverix.configuracoes.Mascaras;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

public class AddCartaoRepom extends AppCompatActivity{

    /**
     * Bound by ButterKnife.bind in onCreate; the other views are looked up by id right after.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    private EditText numRepom1;
    private EditText numRepom2;
    private EditText numRepom3;
    private EditText numRepom4;
    private EditText cpf;
    private TextView cpfFocus;
    /**
     * Session token passed in by the launching intent and forwarded to both tasks and to
     * MeusCartoes.
     */
    private String token;
    private int tentativasA = 0;
    private int tentativasB = 0;
    private int tentativasC = 0;
    private Button btnConsultar;
    private boolean habilitado = true;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_cartao_repom);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // May be null if the extra is absent; BuscarCpfTask then throws while URL-encoding it,
        // which it maps to the connection error dialog.
        token = getIntent().getStringExtra("token");

        numRepom1 = (EditText) findViewById(R.id.numRepom1);
        numRepom2 = (EditText) findViewById(R.id.numRepom2);
        numRepom3 = (EditText) findViewById(R.id.numRepom3);
        numRepom4 = (EditText) findViewById(R.id.numRepom4);
        cpf = (EditText) findViewById(R.id.repomCpf);
        cpfFocus = (TextView) findViewById(R.id.tvCpfFocus);
        btnConsultar = (Button) findViewById(R.id.btnRepomConsultar);

        cpf.setTag("Brasil");
        cpf.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskCpf, cpf, null, this));
        // Initial focus goes to the label instead of the CPF input.
        cpfFocus.requestFocus();

        // Auto-advance: once the first field holds any non-blank text, focus jumps to the second;
        // clearing it to empty does not move focus.
        numRepom1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!editable.toString().trim().equals("")) {
                    numRepom2.requestFocus();
                }
            }
        });

        numRepom2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!editable.toString().trim().equals("")) {
                    numRepom3.requestFocus();
                }
            }
        });
        // Runs on both gaining and losing focus, since the flag is ignored: whenever the first
        // field is blank, focus is sent back to it, e.g. tapping field two with field one empty
        // lands in field one.
        numRepom2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(numRepom1.getText().toString().trim().equals("")) {
                    numRepom1.requestFocus();
                }
            }
        });

        numRepom3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!editable.toString().trim().equals("")) {
                    numRepom4.requestFocus();
                }
            }
        });
        // Same rule extended: focus goes to the earliest blank field among fields one and two.
        numRepom3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(numRepom1.getText().toString().trim().equals("")) {
                    numRepom1.requestFocus();
                }else if(numRepom2.getText().toString().trim().equals("")) {
                    numRepom2.requestFocus();
                }
            }
        });

        // The last field has nothing to advance to, so its watcher does nothing.
        numRepom4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Sends focus to the earliest blank field among fields one to three, checked in that
        // order.
        numRepom4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(numRepom1.getText().toString().trim().equals("")) {
                    numRepom1.requestFocus();
                }else if(numRepom2.getText().toString().trim().equals("")) {
                    numRepom2.requestFocus();
                }else if(numRepom3.getText().toString().trim().equals("")) {
                    numRepom3.requestFocus();
                }
            }
        });

        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultarCpf();
            }
        });


        //Chamada a API para pegar o CPF atrelado ao cadastro
        ProgressDialog dialog = new ProgressDialog(AddCartaoRepom.this);
        dialog.setMessage("Capturando informaçoes");
        // The task shows this dialog, dismisses it when done, then calls preencherCpf with the
        // fetched CPF or mostrarErro.
        BuscarCpfTask cpfTask = new BuscarCpfTask(AddCartaoRepom.this, dialog);
        cpfTask.execute(token);

    }

    /**
     * Validates in a fixed order and reports only the first failing field: the CPF first, then
     * number fields one to four. When everything is valid it starts BuscarSaldoTask with the
     * token, the CPF and the four parts joined, e.g. "1234","5678","9012","3456" become
     * "1234567890123456".
     */
    public void consultarCpf(){

        String sCpf = cpf.getText().toString().trim();
        String sNum1 = numRepom1.getText().toString().trim();
        String sNum2 = numRepom2.getText().toString().trim();
        String sNum3 = numRepom3.getText().toString().trim();
        String sNum4 = numRepom4.getText().toString().trim();

        String msgErro = "";
        EditText campoDeErro = null;

        // A trimmed CPF under 14 characters fails, e.g. 11 bare digits; an empty one fails as
        // well.
        if(sCpf.equals("") || sCpf.length() < 14){
            msgErro = "CPF inválido.";
            campoDeErro = cpf;
        }else{
            if(sNum1.equals("")){
                msgErro = "Número inválido.";
                campoDeErro = numRepom1;
            }else if(sNum2.equals("")){
                msgErro = "Número inválido.";
                campoDeErro = numRepom2;
            }else if(sNum3.equals("")){
                msgErro = "Número inválido.";
                campoDeErro = numRepom3;
            }else if(sNum4.equals("")){
                msgErro = "Número inválido.";
                campoDeErro = numRepom4;
            }
        }

        // campoDeErro stays null only when every check passed.
        if(campoDeErro==null) {
            ProgressDialog dialog = new ProgressDialog(AddCartaoRepom.this);
            dialog.setMessage("Verificando dados...");
            BuscarSaldoTask task = new BuscarSaldoTask(AddCartaoRepom.this, dialog);
            task.execute(token, sCpf, sNum1 + sNum2 + sNum3 + sNum4);
        }else{
            // setError shows the message on the field itself and requestFocus moves the user
            // there.
            campoDeErro.setError(msgErro);
            campoDeErro.requestFocus();
        }

    }

    /**
     * Called by BuscarCpfTask after a successful fetch; fills the CPF field and keeps the soft
     * keyboard hidden.
     */
    public void preencherCpf(String cpfStr){
        cpf.setText(cpfStr);
        cpf.clearFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A whitespace-only value leaves focus cleared on the CPF field; otherwise the first
        // number field is also cleared of focus.
        if(cpfStr.trim().equals("")){
            cpf.clearFocus();
        }else{
            numRepom1.clearFocus();
        }

    }

    /**
     * Called on the UI thread by BuscarSaldoTask with a parsed response. An empty sucesso string
     * means the server rejected the data, and its mensagem is shown; any other value counts as
     * success.
     */
    public void processarResultado(RepomSaldo repomSaldo){

        if(repomSaldo.getSucesso().equals("")){

            AlertDialog.Builder builder = new AlertDialog.Builder(AddCartaoRepom.this, R
                    .style.AppCompatAlertDialogStyle);
            builder.setTitle("Aviso");
            builder.setMessage(repomSaldo.getMensagem());
            builder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Retry resets every field; the blank texts keep the auto-advance watchers
                    // from moving focus, and focus ends on the CPF field.
                    cpf.setText("");
                    numRepom1.setText("");
                    numRepom1.clearFocus();
                    numRepom2.setText("");
                    numRepom2.clearFocus();
                    numRepom3.setText("");
                    numRepom3.clearFocus();
                    numRepom4.setText("");
                    numRepom4.clearFocus();
                    cpf.requestFocus();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel goes to MeusCartoes carrying only the token and closes this screen.
                    Intent it = new Intent(AddCartaoRepom.this, MeusCartoes.class);
                    it.putExtra("token", token);
                    startActivity(it);
                    finish();
                }
            });
            builder.create().show();

        }else{
            Intent it = new Intent(AddCartaoRepom.this, MeusCartoes.class);
            it.putExtra("token", token);
            // Unlike the cancel path, success adds the "repom" extra with this screen's name.
            it.putExtra("repom", "AddCartaoRepom");
            startActivity(it);
            finish();
        }

    }

    /**
     * Shared error dialog for both tasks. Its retry button always reruns consultarCpf, so after a
     * failed CPF fetch it starts a balance check rather than fetching the CPF again.
     */
    public void mostrarErro(String msgErro){

        AlertDialog.Builder builder = new AlertDialog.Builder(AddCartaoRepom.this, R
                .style.AppCompatAlertDialogStyle);
        builder.setTitle("Aviso");
        builder.setMessage(msgErro);
        builder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                consultarCpf();
            }
        });
        builder.setNegativeButton("Cancelar", null);

        // Skips showing the dialog when the activity is finishing, since a task may complete after
        // the screen starts closing.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save in the menu does the same as the Consultar button; Up finishes the screen; search
        // is consumed with no action.
        switch (item.getItemId()){
            case R.id.action_salvar:
                consultarCpf();
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        // Reuses the shared main menu with only save visible; findItem expects R.menu.main to hold
        // all three ids.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_menu).setVisible(false);
        menu.findItem(R.id.action_salvar).setVisible(true);

        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees each start and stop of this screen.
        EasyTracker.getInstance(this).activityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }


}
