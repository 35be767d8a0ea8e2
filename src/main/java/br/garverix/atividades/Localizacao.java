/*
 * Lets the user pick a state, a city inside that state and an optional destination, then sends a
 * vehicle check-in. onCreate reads token, placa and the key extras from the Intent. It wires the
 * state and destination fields to ListPickerDialog lists. selecionarItem takes a chosen index with
 * the tipo "Estado" or "Destino", the same labels those pickers get. The city is an autocomplete
 * filtered by the chosen state. ativarCheckin checks estadoId and cidadeId in that order, then
 * starts a CheckinTask with a progress dialog using the shared fields token, cidadeId, destino and
 * checkinOrigem. irParaCargas and mostrarErroConexao reuse those same fields.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.CityAdapter;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.construtores.Filtro;
import br.garverix.dialogs.ListPickerDialog;
import br.garverix.localizacao.Cidade;
import br.garverix.localizacao.CityCatalog;
import br.garverix.localizacao.Destino;
import br.garverix.localizacao.DestinoProvider;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoNomeProvider;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.CheckinTask;
import br.garverix.watchers.CidadeTextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class Localizacao extends AppCompatActivity {

    //estado
    private EditText estadoInput;
    private TextInputLayout estadoLayout;

    /**
     * Id of the chosen state; -1 means none, which keeps the city field disabled and stops
     * ativarCheckin at the state error.
     */
    private int estadoId = -1;
    // pais
    private EditText paisInput;
    private TextInputLayout countryLayout;
    private String pais = "";

    private CheckinTask checkinTask;
    private String checkinOrigem = "";

    /**
     * Values sent as checkinOrigem: origemPrimaria when selecionarItem receives a non-empty
     * localizacao, origemSecundaria when it receives an empty one.
     */
    private String origemPrimaria  = "1";
    private String origemSecundaria = "2";

    private String token = "";
    private String placa = "";
    /**
     * Chosen city id as text; "" means no city, and any edit to the city text after setup resets
     * it to "".
     */
    private String cidadeId = "";

    private String destino = "";

    private EditText destinoInput;
    private ProgressDialog progressDialog;

    private String estadoNome = "";
    private String localizacao;
    private String telaAnterior = "";
    private String keyListagem;
    private String keyDestalhes;
    private String keyMapaFrete;
    private String cidadeNome;
    private String siglaEstado;
    private TextView errorText;
    // cidades
    private AutoCompleteTextView cityInput;
    private TextInputLayout cityLayout;
    private CityCatalog cidadeProvider;
    private Button btnSalvar;
    /**
     * Assigned by ButterKnife.bind in onCreate through Localizacao_ViewBinding, which writes the
     * field directly, so it cannot be private.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private PreferenceStore preferenceStore;
    private PreferenceStore filtroStore;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_localizacao);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and leads to
        // voltarCheckin.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();

        token = intent.getStringExtra("token");
        placa = intent.getStringExtra("placa");
        localizacao = intent.getStringExtra("localizacao");

        keyListagem = intent.getStringExtra("keyListagem");
        keyDestalhes = intent.getStringExtra("keyDestalhes");
        keyMapaFrete = intent.getStringExtra("keyMapaFrete");

        pais = intent.getStringExtra("pais");
        telaAnterior = intent.getStringExtra("beforeScreen");

        // Only the exact value "brasileiro" maps to Brasil; every other value becomes Argentina.
        if (pais.equals("brasileiro")) {
            pais = "Brasil";
        }
        else {
            pais = "Argentina";
        }

        filtroStore = new PreferenceStore(this);

        estadoInput = (EditText) findViewById(R.id.editCadastroEstado);
        paisInput = (EditText) findViewById(R.id.editCadastroPais);
        destinoInput = (EditText) findViewById(R.id.editCadastroDestino);

        estadoLayout = (TextInputLayout) findViewById(R.id.tiCadastroEstado);
        countryLayout = (TextInputLayout) findViewById(R.id.tiCadastroPais);
        cityLayout = (TextInputLayout) findViewById(R.id.tiAutoCidade);

        errorText = (TextView) findViewById(R.id.tipoError);  // exibi o erro do spinner estados

        estadoInput.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is rebuilt on every click, and selecionarItem rebuilds it the same way
                // to resolve the chosen index.
                final ArrayList<Estado> estados  = (new EstadoRepository().getEstados());
                ListPickerDialog listPickerDialog = new ListPickerDialog(Localizacao.this);
                listPickerDialog.showLocationList("Estado", estados);
                listPickerDialog.show();
            }
        });


        destinoInput.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ArrayList<Destino> destinos  = (new DestinoProvider().getDestinos());
                ListPickerDialog listPickerDialog = new ListPickerDialog(Localizacao.this);
                listPickerDialog.showRegionList("Destino", destinos);
                listPickerDialog.show();
            }
        });


        // At this point estadoId is still -1, so the call clears the state and city fields and
        // leaves the city input disabled.
        configurarCidades();

        preferenceStore = new PreferenceStore(getApplicationContext());

        btnSalvar = (Button) findViewById(R.id.btnLocalizacaoSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ativarCheckin();

            }
        });
    }

    /**
     * index must be a valid position in the freshly rebuilt list; an out-of-range index makes
     * ArrayList.get throw. A tipo other than "Estado" or "Destino" changes nothing.
     */
    public void selecionarItem(int index, String selectedItem, String tipo, String localizacao){

        if (tipo.equals("Estado")) {

            ArrayList<Estado> estados  = (new EstadoRepository().getEstados());
            estadoId = estados.get(index).getId();
            estadoNome = selectedItem;


            EstadoNomeProvider estadoNomeProvider = new EstadoNomeProvider();
            // siglaEstado keeps whatever findNomeBySigla returns for the state's sigla;
            // irParaCargas puts it after the slash in the localizacao extra.
            siglaEstado = estadoNomeProvider.findNomeBySigla(estados.get(index).getSigla());

            // This reads the parameter, not the field: a non-empty value gives "1", an empty one
            // gives "2", and null leaves checkinOrigem as it was, initially "".
            if (localizacao != null && !localizacao.equals("")){
                this.checkinOrigem  = origemPrimaria;
            }else if (localizacao != null) {
                this.checkinOrigem  = origemSecundaria;
            }

        }else if (tipo.equals("Destino")) {

            ArrayList<Destino> destinos  = (new DestinoProvider().getDestinos());
            destino = destinos.get(index).getNome();
            destinoInput.setText(destino);
        }
    }


    public void configurarCidades()
    {

        cityInput = (AutoCompleteTextView) findViewById(R.id.editTextEstadoEmpresas);
        cityInput.addTextChangedListener(new CidadeTextWatcher(this, cityInput));

        // With no state, the city input is emptied and disabled. With a state, it is enabled,
        // focused and given an adapter limited to that state.
        if (estadoId == -1){
            estadoLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
            estadoInput.setText("");
            cityInput.clearFocus();
            cityInput.setText("");
            cidadeId = "";

            cityInput.setText("");
            cityInput.setEnabled(false);
        }else {

            estadoLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
            estadoInput.setText(estadoNome);
            estadoInput.setError(null); // zerando o erro
            errorText.setError(null);

            cityInput.clearFocus();
            cityInput.setText("");
            cidadeId = "";
            cityInput.setEnabled(true);
            cityInput.requestFocus();

            cidadeProvider = new CityCatalog();

            // The adapter holds only the cities of estadoId. ativarCheckin relies on this adapter
            // for its first-item fallback.
            CityAdapter adapter = new CityAdapter(this, R.layout.simple_dropdown_item_1line, cidadeProvider.filterByStates(estadoId,-1));
            cityInput.setAdapter(adapter);

            cityInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // From the first touch on, suggestions appear after a single typed character.
                    cityInput.setThreshold(1);
                    return false;
                }
            });

            cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Cidade valorCidade = (Cidade) adapterView.getItemAtPosition(position);
                    // The id is turned into text by concatenation, so a city with id 42 gives
                    // "42".
                    cidadeId = "" + valorCidade.getId();
                    estadoId = valorCidade.getEstadoId();
                    cidadeNome = valorCidade.getNome();

                    // The keyboard is hidden only when some view has focus, since
                    // hideSoftInputFromWindow needs a window token.
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            });

            cityInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any typed change drops a previously picked id, so stale text cannot keep an
                    // old city. ativarCheckin then either falls back to the first suggestion or
                    // reports an error.
                    cidadeId = "";
                }
            });
        }
    }

    public void ativarCheckin() {


        try {
            // Typed text without a chosen suggestion falls back to the adapter's first filtered
            // item. If there is no adapter, or the filter matched nothing, the exception is caught
            // and the city stays unset.
            if (!cityInput.getText().toString().trim().equals("") && cidadeId.equals("")) {

                Cidade firstCity = (Cidade) cityInput.getAdapter().getItem(0);
                cidadeId = "" + firstCity.getId();
                cidadeNome = firstCity.getNome();
            }
        }catch (NullPointerException | IndexOutOfBoundsException ex){

            cidadeId = "";
        }


        // State is checked before city, so a missing state is the only error shown even when the
        // city is empty too.
        if (estadoId == -1) {

            final ErrorMessage errorMessage = new ErrorMessage();
            this.errorText.setError(errorMessage.errorText("Selecione um estado"));
            this.errorText.requestFocus();

        }else if (cidadeId.equals("")) {

            final ErrorMessage errorMessage = new ErrorMessage();
            // Non-empty text that containsMunicipality rejects for this state gets "Cidade não
            // existe". Empty text, or a known name with no matching suggestion, gets the prompt to
            // type and select.
            if (!cidadeProvider.containsMunicipality(estadoId, cityInput.getText().toString().trim()) && !cityInput.getText().toString().trim().equals("")){
                cityInput.setError(errorMessage.errorText("Cidade não existe"));
            }
            else {
                cityInput.setError(errorMessage.errorText("Digite e selecione uma cidade"));
            }
            cityInput.requestFocus();
        }else if (token.equals("") || cidadeId.trim().equals("") || estadoId == -1) {

        }
        else {

            // The placeholder text counts as no destination, so an empty string is sent instead.
            if (destino.equals("Selecione um destino")){
                destino = "";
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Fazendo checkin de seu veículo...");

            // The task captures token, cidadeId, destino and checkinOrigem as they are now; later
            // field changes do not affect it.
            checkinTask = new CheckinTask(this, progressDialog, token, cidadeId, destino, checkinOrigem);
            checkinTask.execute();
        }
    }

    /**
     * Safe to call at any time: it does nothing when no dialog was created or it is already
     * hidden.
     */
    public void fecharProgresso() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The retry button builds a fresh progress dialog and task from the current fields, repeating
     * ativarCheckin's final step without revalidating.
     */
    public void mostrarErroConexao(String mensagem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setPositiveButton(R.string.btn_verificar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                progressDialog = new ProgressDialog(Localizacao.this);
                progressDialog.setMessage("Fazendo checkin de seu veículo...");

                checkinTask = new CheckinTask(Localizacao.this, progressDialog, token, cidadeId, destino, checkinOrigem);
                checkinTask.execute();
            }
        });
        builder.setNegativeButton(R.string.btn_sair, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.setMessage(R.string.msg_semconexao);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must either retry
        // or leave through finish.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then voltarCheckin may still start Checkin when there is
        // no previous screen.
        super.onBackPressed();
        voltarCheckin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean retorno = true;

        switch (id) {
            case R.id.action_ativar: {
                ativarCheckin();
            }
            break;
            // This item is hidden in onPrepareOptionsMenu and is consumed here without any action.
            case R.id.action_search: {

            }
            break;
            case android.R.id.home: {
                voltarCheckin();
            }
            break;
            default:
                retorno = super.onOptionsItemSelected(item);
        }
        return retorno;
    }

    public void voltarCheckin() {

        // With no beforeScreen extra, Checkin is opened with token and placa before this activity
        // closes. Otherwise the activity simply finishes and returns to the screen below.
        if (telaAnterior == null || telaAnterior.equals("")) {

            Intent tela = new Intent(this, Checkin.class);
            tela.putExtra("token", token);
            tela.putExtra("placa", placa);

            startActivity(tela);
            finish();
        }else {
            finish();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_menu).setVisible(false);
        menu.findItem(R.id.action_ativar).setVisible(true);
        return true;
    }

    /**
     * The stored Filtro is cleared and saved back before Cargas opens, so the cargo list starts
     * without earlier filters.
     */
    public void irParaCargas() {

        //Fazendo a limpeza do preference
        Filtro filtro = filtroStore.loadFiltro();
        if (filtro != null) {
            filtro.removeAllData();
        }
        filtroStore.saveFiltro(filtro);

        Intent intent = new Intent(this, Cargas.class);
        intent.putExtra("token", token);
        intent.putExtra("placa", placa);
        intent.putExtra("origem", "localizacao");
        // For example, cidadeNome "Campinas" and siglaEstado "SP" give "Campinas/SP"; a null part
        // appears as the text "null".
        intent.putExtra("localizacao", cidadeNome + "/" + siglaEstado);
        intent.putExtra("idCheckin", cidadeId);
        intent.putExtra("keyListagem", keyListagem);
        intent.putExtra("keyDestalhes", keyDestalhes);
        intent.putExtra("keyMapaFrete", keyMapaFrete);
        intent.putExtra("checkinOrigem", checkinOrigem);

        startActivity(intent);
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
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so its window is not left
        // attached to a destroyed activity.
        fecharProgresso();
        super.onDestroy();
    }
}
