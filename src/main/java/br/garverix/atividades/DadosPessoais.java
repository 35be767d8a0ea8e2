/*
 * Lets the driver edit name, CPF, state, city, address and birth date and sends them to
 * PersonalDataTask. onCreate wires the fields, the input masks, a state picker and the save
 * actions. The picker calls back onEstadoSelected, and setupCityField ties the city autocomplete
 * to the chosen state. The listeners and the validation share two ids, estadoId and cidadeId.
 * saveData runs validateForm first and starts the task only when every check passes.
 * showSuccessDialog and showErrorDialog present the outcome, and the error dialog offers to run
 * saveData again.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.CityAdapter;
import br.garverix.configuracoes.CpfValidator;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.Mascaras;
import br.garverix.dialogs.ListPickerDialog;
import br.garverix.dialogs.MessageDialog;
import br.garverix.localizacao.Cidade;
import br.garverix.localizacao.CityCatalog;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.PersonalDataTask;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Edits the driver's personal data: name, CPF, state and city (picked as in Cadastro), address and
 * birth date, saved with PersonalDataTask.
 */
public class DadosPessoais extends AppCompatActivity {

    /**
     * Session token sent first in every save; it comes from the launching intent, or from the
     * stored preferences when the intent has none.
     */
    private String token;
    private EditText nomeInput;
    private EditText cpfInput;
    private EditText estadoInput;
    private AutoCompleteTextView cidadeInput;
    private EditText enderecoInput;
    private EditText nascimentoInput;
    private TextView estadoError;
    private TextView cidadeError;
    private CityCatalog cidades;
    /**
     * Id of the chosen state, -1 while none is chosen; validateForm and setupCityField both treat
     * -1 as no state.
     */
    private int estadoId = -1;
    /**
     * Display name of the chosen state, written into the state field by setupCityField.
     */
    private String estadoNome = "";
    /**
     * Id of the city picked from the suggestions, kept as text; empty means no valid pick, and any
     * edit of the city text resets it to empty.
     */
    private String cidadeId = "";
    /**
     * Built once here and handed to PersonalDataTask on each save; onDestroy dismisses it if it is
     * still open.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dados_pessoais);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        token = getIntent().getStringExtra("token");
        if (token == null) {
            token = new PreferenceStore(this).getValue("token");
        }

        nomeInput = (EditText) findViewById(R.id.etNome);
        cpfInput = (EditText) findViewById(R.id.etCpf);
        estadoInput = (EditText) findViewById(R.id.etEstado);
        cidadeInput = (AutoCompleteTextView) findViewById(R.id.etCidade);
        enderecoInput = (EditText) findViewById(R.id.etEndereco);
        nascimentoInput = (EditText) findViewById(R.id.etNascimento);
        estadoError = (TextView) findViewById(R.id.tvInvisibleEstado);
        cidadeError = (TextView) findViewById(R.id.tvInvisibleCidade);

        // Pre-fills the name with the stored one, which showSuccessDialog updates after each
        // successful save.
        nomeInput.setText(new PreferenceStore(this).getValue("name"));

        cpfInput.setTag("Brasil");
        nascimentoInput.setTag("Brasil");
        // Each mask watcher rewrites its field as the user types; the birth-date check in
        // validateForm counts the characters of this masked text.
        cpfInput.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskCpf, cpfInput, null, this));
        nascimentoInput.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskData, nascimentoInput, null, this));

        estadoInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap and onEstadoSelected reads it again by
                // position, so both calls must return the states in the same order.
                ArrayList<Estado> list = new EstadoRepository().listar();
                ListPickerDialog dialog = new ListPickerDialog(DadosPessoais.this);
                dialog.showListDialog("Estado", list);
                dialog.show();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Salvando dados pessoais...");
        progressDialog.setCancelable(false);

        findViewById(R.id.btnSalvarPessoais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // Runs while estadoId is still -1, so this call only clears both fields and leaves the
        // city field disabled.
        setupCityField();
    }

    /**
     * Called back by ListPickerDialog with the position in EstadoRepository.listar().
     */
    public void onEstadoSelected(int position, String item, String title) {
        // Only picks from the dialog titled "Estado" are handled; any other title changes nothing.
        // The position indexes a fresh EstadoRepository list, and the displayed item text becomes
        // estadoNome.
        if (title.equals("Estado")) {
            Estado estado = new EstadoRepository().listar().get(position);
            estadoId = estado.getId();
            estadoNome = item;
            estadoError.setError(null);
        }
    }

    /**
     * The city field stays disabled until a state is chosen; then it suggests that state's cities,
     * and only a suggestion picked from the list counts as a city.
     */
    public void setupCityField() {
        // Any earlier city pick is discarded, because a city only counts for the state it was
        // picked under.
        cidadeInput.clearFocus();
        cidadeInput.setText("");
        cidadeId = "";

        // With no state the city field is disabled, so no city can be typed or picked.
        if (estadoId == -1) {
            estadoInput.setText("");
            cidadeInput.setEnabled(false);
            return;
        }

        estadoInput.setText(estadoNome);
        estadoInput.setError(null);
        cidadeInput.setEnabled(true);
        cidadeInput.requestFocus();

        // The catalog is kept in cidades so validateForm can later tell an unknown city name from
        // an empty field.
        cidades = new CityCatalog();
        CityAdapter adapter = new CityAdapter(this, R.layout.simple_dropdown_item_1line, cidades.filterByStates(estadoId, -1));
        cidadeInput.setAdapter(adapter);
        cidadeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting the threshold to 1 on touch makes suggestions appear after the first
                // typed character; returning false lets the touch reach the field as usual.
                cidadeInput.setThreshold(1);
                return false;
            }
        });
        cidadeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so cidadeId is only ever set from a real
                // suggestion, and the state id is taken from the city itself. AutoCompleteTextView
                // writes the chosen text into the field before calling this listener, so the text
                // watcher's reset runs first and the id set here is kept.
                Cidade cidade = (Cidade) parent.getItemAtPosition(position);
                cidadeError.setError(null);
                cidadeId = "" + cidade.getId();
                estadoId = cidade.getEstadoId();

                // Hides the keyboard once a city is chosen; getCurrentFocus can return null, hence
                // the check.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });
        // setupCityField may run more than once; this flag keeps a single watcher on the field
        // instead of adding one more on each call.
        if (!cidadeListenerAdded) {
            cidadeListenerAdded = true;
            cidadeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit, even of one character, voids the last pick, so text changed after
                    // choosing must be chosen again from the list.
                    cidadeId = "";
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Set once the city text watcher is attached; starts false for each new activity instance.
     */
    private boolean cidadeListenerAdded = false;

    /**
     * Checks the fields in screen order and stops at the first failure, which gets the error
     * message and the focus; returns true only when all checks pass. Example: with an empty name
     * and a bad CPF, only the name error is shown.
     */
    public boolean validateForm() {
        boolean valid = false;

        if (nomeInput.getText().toString().trim().equals("")) {
            nomeInput.setError(new ErrorMessage().errorText("Digite seu nome"));
            nomeInput.requestFocus();
        } else if (!CpfValidator.isValidCpf(cpfInput.getText().toString())) {
            cpfInput.setError(new ErrorMessage().errorText("CPF inválido"));
            cpfInput.requestFocus();
        } else if (estadoId == -1) {
            estadoError.setError(new ErrorMessage().errorText("Selecione um estado"));
            estadoError.requestFocus();
        } else if (cidadeId.equals("")) {
            // No city id: if the catalog exists and the typed text is not a city of the chosen
            // state, the name is reported as unknown. An empty field, or a valid name typed but
            // not picked from the list, gets the "type and select" message instead.
            if (cidades != null && !cidadeInput.getText().toString().trim().equals("")
                    && !cidades.containsMunicipality(estadoId, cidadeInput.getText().toString().trim())) {
                cidadeError.setError(new ErrorMessage().errorText("Cidade não existe"));
            } else {
                cidadeError.setError(new ErrorMessage().errorText("Digite e selecione uma cidade"));
            }
            cidadeError.requestFocus();
        } else if (enderecoInput.getText().toString().trim().equals("")) {
            enderecoInput.setError(new ErrorMessage().errorText("Digite seu endereço"));
            enderecoInput.requestFocus();
        } else if (nascimentoInput.getText().toString().length() < 10) {
            nascimentoInput.setError(new ErrorMessage().errorText("Digite sua data de nascimento"));
            nascimentoInput.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * The task receives seven strings in this fixed order: token, trimmed name, CPF as masked,
     * state id as text, city id, trimmed address and birth date as masked.
     */
    public void saveData() {
        if (validateForm()) {
            new PersonalDataTask(this, progressDialog).execute(token,
                    nomeInput.getText().toString().trim(),
                    cpfInput.getText().toString(),
                    String.valueOf(estadoId),
                    cidadeId,
                    enderecoInput.getText().toString().trim(),
                    nascimentoInput.getText().toString());
        }
    }

    /**
     * Status "1" means saved: the name is kept in the preferences and "Ok" closes the screen.
     * Any other status is shown as an error.
     */
    public void showSuccessDialog(String status, String msg) {
        // A null status or anything other than "1" after trimming, such as "0" or "", is routed to
        // showErrorDialog with origin "saveData".
        if (status == null || !status.trim().equals("1")) {
            showErrorDialog(msg, status, "saveData");
            return;
        }

        // The saved name is stored so onCreate pre-fills it the next time.
        new PreferenceStore(this).putValue("name", nomeInput.getText().toString().trim());

        MessageDialog md = new MessageDialog(this, "Dados salvos", msg);
        md.createBuilder();
        md.getBuilder().setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        md.show();
        // Not cancelable, so the only way out is Ok, which closes the screen.
        md.setCancelable(false);
    }

    /**
     * Retry re-runs the whole save, validation included, but only when origin is "saveData";
     * Cancelar just closes the dialog and leaves the form as it is.
     */
    public void showErrorDialog(String msg, String status, final String origin) {
        MessageDialog md = new MessageDialog(this, "Aviso", msg);
        md.createBuilder();
        md.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (origin.equals("saveData")) {
                    saveData();
                }
            }
        });
        md.getBuilder().setNegativeButton("Cancelar", null);
        md.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the save action is shown; it does the same as the save button.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_menu).setVisible(false);
        menu.findItem(R.id.action_salvar).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_salvar:
                saveData();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window is not left attached
        // to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop, so the calls stay paired with the
        // screen's visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
