/*
 * Runs the login screen: the user picks a country, types a plate and a password, and the screen
 * hands them to LoginPresenter, which validates them, calls the model and answers through the
 * LoginView methods here. The field pais holds the chosen country and decides which plate layout
 * is shown: either two Brazilian fields that pass focus along as they fill, or one Argentine
 * field. A country dialog holds the spinner, and a real change there clears all fields and swaps
 * the layouts. Login failures come back as a status code that picks the buttons of a blocking
 * dialog, leading to a retry, to registration or to password recovery.
 */
package br.garverix.atividades.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.Cadastro;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.RecuperarSenha;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.construtores.SpinnerPais;
import br.garverix.dialogs.MessageDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ActivityLogin extends AppCompatActivity implements LoginView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.editPlacaArg)
    EditText editPlacaArg;
    @BindView(R.id.tvInvisibleArg)
    TextView tvInvisibleArg;
    @BindView(R.id.editPlaca)
    EditText editPlaca;
    @BindView(R.id.tvInvisiblePlaca1)
    TextView tvInvisiblePlaca1;
    @BindView(R.id.editPlaca2)
    EditText editPlaca2;
    @BindView(R.id.tvInvisiblePlaca2)
    TextView tvInvisiblePlaca2;
    @BindView(R.id.editCadastroSenha1)
    EditText editCadastroSenha1;
    @BindView(R.id.svGeral)
    CoordinatorLayout svGeral;
    @BindView(R.id.btnRecuperarSenha)
    Button btnRecuperarSenha;
    @BindView(R.id.tvFormatoPlaca)
    TextView tvFormatoPlaca;
    @BindView(R.id.llPlacaMask)
    LinearLayout llPlacaMask;
    @BindView(R.id.llPlacaArg)
    LinearLayout llPlacaArg;
    @BindView(R.id.btEntrar)
    Button btEntrar;
    @BindView(R.id.tvInvisibleSenha)
    TextView tvInvisibleSenha;

    /**
     * Built in onCreate with this activity as both view and context; every login submission goes
     * through it.
     */
    private LoginPresenter presenter;
    private ProgressDialog progressDialog;
    private View paisDialogView;

    /**
     * Countries in spinner order; onItemSelected indexes this list by spinner position, so it must
     * line up with the adapter set in LoginPresenter.setupPaisSpinner.
     */
    private ArrayList<SpinnerPais> paises = new ArrayList<>();
    /**
     * Currently chosen country name; it is compared with "Brasil" and "Argentina" to pick the
     * plate layout, and it is sent with every login.
     */
    private String pais = "";
    private AlertDialog paisDialog;
    /**
     * Counts spinner callbacks so that the first one, which is not a user choice, leaves the
     * fields and the dialog alone.
     */
    private int selectionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new LoginPresenter(this, this);

        showKeyboard();
        // Must run before setupPaisSpinner below, because it inflates paisDialogView, the view the
        // spinner is looked up in.
        setupPaisDialog();
        // Starts from the stored country, so the label is right even before the spinner fires.
        pais = AppUtils.getCountry(this);
        updateFormatLabel(pais);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Entrando...");

        Spinner paisSpinner = presenter.setupPaisSpinner(paisDialogView, this);

        // Any stored country other than "Brasil" selects spinner position 1; updatePlacaFields
        // changes the layout only when pais is "Argentina", so other names leave the layouts
        // untouched.
        if (!AppUtils.getCountry(this).equals("Brasil")) {
            paisSpinner.setSelection(1);
            updatePlacaFields();
        }

        // Loaded before the listener is attached, so the list is ready for the first callback.
        paises = presenter.loadPaises(this);

        paisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pais = paises.get(position).getText();
                Log.i("checkin", "onItemSelected: pais " + pais);
                // The first call comes from the initial selection, not from the user
                if (selectionCount > 0) {
                    // A real country change empties both plate formats and the password, then
                    // shows the matching layout and closes the dialog.
                    editPlaca.setText("");
                    editPlaca2.setText("");
                    editCadastroSenha1.setText("");
                    editPlacaArg.setText("");
                    updatePlacaFields();
                    paisDialog.dismiss();
                }
                selectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        editPlaca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearError(tvInvisiblePlaca1);
                clearError(tvInvisibleArg);
                // Focus jumps to the second plate field when the first holds exactly 3 characters:
                // typing "ABC" moves on, but pasting "ABCD" at once does not.
                presenter.advanceWhenLength(s, 3, editPlaca2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPlaca2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearError(tvInvisiblePlaca2);
                // Likewise, exactly 4 characters here move focus on to the password.
                presenter.advanceWhenLength(s, 4, editCadastroSenha1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPlacaArg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears both error anchors, so a stale error from either plate layout disappears
                // as soon as the user types.
                clearError(tvInvisiblePlaca1);
                clearError(tvInvisibleArg);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editCadastroSenha1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearError(tvInvisibleSenha);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnRecuperarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityLogin.this, RecuperarSenha.class);
                // Passes the stored country, not the spinner's current pais, unlike
                // openRecuperarSenha.
                intent.putExtra("pais", AppUtils.getCountry(ActivityLogin.this));
                startActivity(intent);
            }
        });

        tvFormatoPlaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaisDialog();
            }
        });

        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over every plate field and error view; the presenter uses pais to decide
                // which fields it reads.
                presenter.submitLogin(editPlaca, editPlaca2, tvInvisibleArg, tvInvisiblePlaca1, tvInvisiblePlaca2, editCadastroSenha1, editPlacaArg, pais);
            }
        });
    }

    /**
     * Shows one plate layout, updates the label and focuses the visible field; for any pais other
     * than "Argentina" or "Brasil" nothing changes.
     */
    public void updatePlacaFields() {
        if (pais.equals("Argentina")) {
            updateFormatLabel(pais);
            llPlacaMask.setVisibility(View.GONE);
            llPlacaArg.setVisibility(View.VISIBLE);
            focusField(editPlacaArg);
        } else if (pais.equals("Brasil")) {
            updateFormatLabel(pais);
            llPlacaMask.setVisibility(View.VISIBLE);
            llPlacaArg.setVisibility(View.GONE);
            focusField(editPlaca);
        }
    }

    @Override
    public void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showPlacaError(TextView textView) {
        // The view passed in is one of the invisible error anchors, so the error icon appears
        // beside the failing plate field and focus moves there.
        textView.setError(new ErrorMessage().errorText("Placa não cadastrada."));
        textView.requestFocus();
    }

    @Override
    public void showSenhaError() {
        tvInvisibleSenha.setError(new ErrorMessage().errorText("Digite sua senha"));
        tvInvisibleSenha.requestFocus();
    }

    public void clearError(TextView tv) {
        tv.setError(null);
    }

    @Override
    public void focusField(EditText editText) {
        editText.requestFocus();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open on entry; hideKeyboard in onStop and onDestroy closes it
        // again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * getCurrentFocus() may return null when no view has focus; the window's own view then gives
     * the token.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressLint("InflateParams")
    public void setupPaisDialog() {
        // Inflated once with no parent; this same view holds the spinner for the whole life of the
        // activity.
        paisDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pais, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(paisDialogView);
        builder.setTitle("País");
        // Saving only closes the dialog, because the spinner listener already applied the country
        // when it was chosen.
        builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        paisDialog = builder.create();
    }

    public void showPaisDialog() {
        paisDialog.show();
    }

    public void updateFormatLabel(String pais) {
        // Any country other than "Brasil" gets the Argentine text; the underlined word at the end
        // marks the label as the tap target that opens the country dialog.
        String text = pais.equals("Brasil") ?
                getResources().getString(R.string.mudar_placa_brasil) : getResources().getString(R.string.mudar_placa_argentina);
        String html = text + " <u>Alterar</u>?";
        tvFormatoPlaca.setText(Html.fromHtml(html));
    }

    @Override
    public void navigateToCheckin() {
        hideKeyboard();
        Intent intent = new Intent(this, Checkin.class);
        // Token and plate are read through AppUtils rather than taken from the login answer;
        // finish keeps Back from returning to this screen.
        intent.putExtra("token", AppUtils.getToken(this));
        intent.putExtra("placa", AppUtils.getPlate(this));
        startActivity(intent);
        finish();
    }

    @Override
    public void showError(String msg, final String status) {
        // An empty status means the model got no usable answer, so a no-connection text replaces
        // msg.
        String mensagem = status.equals("") ? getResources().getString(R.string.msg_semconexao) : msg;
        final MessageDialog messageDialog = new MessageDialog(this, "Aviso", mensagem);
        messageDialog.createBuilder();
        AlertDialog.Builder builder = messageDialog.getBuilder();

        // The status picks the buttons: "" offers a retry with the current fields, "0" offers
        // registration and "1" offers password recovery; the last two also offer clearing the
        // fields to try again.
        switch (status) {
            case "":
                builder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Resubmits whatever the fields hold now, including the current pais.
                        presenter.submitLogin(editPlaca, editPlaca2, tvInvisibleArg, tvInvisiblePlaca1, tvInvisiblePlaca2, editCadastroSenha1, editPlacaArg, pais);
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        messageDialog.dismiss();
                    }
                });
                break;

            case "0":
                builder.setPositiveButton("Cadastrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openCadastro();
                    }
                });
                builder.setNegativeButton("tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears only the layout of the current country and focuses its first
                        // field.
                        if (pais.equals("Brasil")) {
                            editPlaca.setText("");
                            editPlaca2.setText("");
                            editCadastroSenha1.setText("");
                            editPlaca.requestFocus();
                        } else {
                            editPlacaArg.setText("");
                            editCadastroSenha1.setText("");
                            editPlacaArg.requestFocus();
                        }
                    }
                });
                break;

            case "1":
                builder.setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openRecuperarSenha();
                    }
                });
                builder.setNegativeButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (pais.equals("Brasil")) {
                            editPlaca.setText("");
                            editPlaca2.setText("");
                            editCadastroSenha1.setText("");
                            editPlaca.requestFocus();
                        } else {
                            editPlacaArg.setText("");
                            editCadastroSenha1.setText("");
                            editPlacaArg.requestFocus();
                        }
                    }
                });
                break;

            // Any other status shows the message with no buttons added here.
            default:
                break;
        }
        messageDialog.show();
        // The dialog can be left only through its buttons, not with Back or a tap outside it.
        messageDialog.setCancelable(false);
    }

    /**
     * Uses the spinner's current pais, which may differ from the stored country.
     */
    private void openRecuperarSenha() {
        Intent intent = new Intent(this, RecuperarSenha.class);
        intent.putExtra("pais", pais);
        startActivity(intent);
    }

    private void openCadastro() {
        Intent intent = new Intent(this, Cadastro.class);
        String placa1 = editPlaca.getText().toString();
        String placa2 = editPlaca2.getText().toString();
        String placaArg = editPlacaArg.getText().toString();
        // Both Brazilian halves are sent only when both are filled; otherwise the Argentine plate
        // is sent if it has text, and with neither only pais is sent.
        if (!placa1.equals("") && !placa2.equals("")) {
            intent.putExtra("placa1", placa1);
            intent.putExtra("placa2", placa2);
        } else if (!placaArg.equals("")) {
            intent.putExtra("placaArg", placaArg);
        }

        intent.putExtra("pais", pais);
        startActivity(intent);
        // The login screen closes, so Back from registration does not return here.
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default Back handling has finished this activity, the opening screen is
        // started with a fade, as the toolbar Up action below also does.
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityAbertura.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The menu action submits exactly as the Entrar button does.
            case R.id.action_entrar:
                presenter.submitLogin(editPlaca, editPlaca2, tvInvisibleArg, tvInvisiblePlaca1, tvInvisiblePlaca2, editCadastroSenha1, editPlacaArg, pais);
                handled = true;
                break;

            // Up does the same as Back: it hides the keyboard, opens the opening screen with a
            // fade and closes this one.
            case android.R.id.home:
                hideKeyboard();

                Intent intent = new Intent(this, ActivityAbertura.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
