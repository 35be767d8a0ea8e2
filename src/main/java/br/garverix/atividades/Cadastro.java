/*
 * Runs a four-page vehicle signup held in a ViewFlipper: plate and password, phone contacts, name
 * with state and city, then vehicle details. onCreate binds the views, builds the country dialog
 * and the first phone card, and wires every button. avancarPasso and the per-page buttons validate
 * the current page before avancarPagina moves on, except the plate page, which starts a
 * PlateCheckTask instead of advancing. The country in pais drives the plate layout, the phone
 * defaults and the city catalog, and switching it rebuilds the phone cards and the city field.
 * Picker dialogs are matched by title in selecionarItem, which fills the id fields that
 * validarVeiculo checks and cadastrar sends to RegisterVehicleTask.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.garverix.R;
import br.garverix.adapters.CityAdapter;
import br.garverix.adapters.SpinnerPaisAdapter;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.zopim.ActivityZopim;
import br.garverix.configuracoes.FormHolder;
import br.garverix.configuracoes.Mascaras;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.AppUtils;
import br.garverix.construtores.Operadora;
import br.garverix.construtores.SpinnerPais;
import br.garverix.construtores.TelefoneTipo;
import br.garverix.dialogs.ListPickerDialog;
import br.garverix.dialogs.MessageDialog;
import br.garverix.fcm.CheckinRegistrar;
import br.garverix.localizacao.Cidade;
import br.garverix.localizacao.CityCatalog;
import br.garverix.localizacao.Country;
import br.garverix.localizacao.CountryRepository;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.options.AnoVeiculo;
import br.garverix.modelos.Carroceria;
import br.garverix.modelos.Rastreador;
import br.garverix.modelos.TipoVeiculo;
import br.garverix.tasks.PlateCheckTask;
import br.garverix.tasks.RegisterVehicleTask;
import br.garverix.tasks.UserDataUploadTask;
import br.garverix.watchers.CidadeTextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Cadastro extends AppCompatActivity {

	/**
	 * Builder for dialogPais, the country picker opened from tvFormatoPlaca.
	 */
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Prefill values from the launching intent for the three-character and four-character parts of
	 * a Brazilian plate.
	 */
	String placa1;
	String placa2;
	/**
	 * Firebase handle. dbReference points at the "dados" node, whose "carrocerias" child is
	 * listened to between onStart and onStop.
	 */
	FirebaseDatabase database;

	DatabaseReference dbReference;
	/**
	 * Kept so that onStop removes the same listener that onStart registered.
	 */
	ValueEventListener carroceriasListener;
	/**
	 * Prefill value from the launching intent for the single Argentine plate field.
	 */
	String placaArg;
	/**
	 * The tvInvisible... and ...Error TextViews serve as anchors for setError and requestFocus on
	 * fields that are filled by pickers, not typed.
	 */
	@BindView(R.id.tvInvisibleRastreador)
	TextView rastreadorError;
	@BindView(R.id.tvInvisibleCarroceria)
	TextView carroceriaError;
	@BindView(R.id.tvInvisibleTipo)
	TextView tipoError;
	@BindView(R.id.btnPlacaExiste)
	Button btnPlacaExiste;
	@BindView(R.id.btnChat)
	Button btnChat;
	@BindView(R.id.tvInvisibleAno)
	TextView anoError;
	/**
	 * Used by cadastroConcluido to register the device once the vehicle is saved.
	 */
	private CheckinRegistrar fcmRegistrar;
	@BindView(R.id.editCadastroPais)
	EditText editCadastroPais;
	@BindView(R.id.editCadastroEstado)
	EditText editCadastroEstado;
	@BindView(R.id.tiCadastroPais)
	TextInputLayout tiCadastroPais;
	@BindView(R.id.tiCadastroEstado)
	TextInputLayout tiCadastroEstado;
	@BindView(R.id.tvFormatoPlaca)
	TextView tvFormatoPlaca;
	@BindView(R.id.etTipoVeiculo)
	EditText etTipoVeiculo;
	@BindView(R.id.etAno)
	EditText etAno;
	@BindView(R.id.etCarroceria)
	EditText etCarroceria;
	@BindView(R.id.etRastreador)
	EditText etRastreador;
	@BindView(R.id.llPlacaArg)
	LinearLayout llPlacaArg;
	@BindView(R.id.editPlaca)
	EditText campoPlaca;
	@BindView(R.id.editPlaca2)
	EditText campoPlaca2;
	@BindView(R.id.editCadastroSenha1)
	EditText campoSenha1;
	@BindView(R.id.editCadastroNome)
	EditText campoNome;
	@BindView(R.id.editPlacaArg)
	EditText campoPlacaArg;
	@BindView(R.id.tvInvisiblePlaca1)
	TextView tvInvisiblePlaca1;
	@BindView(R.id.tvInvisiblePlaca2)
	TextView tvInvisiblePlaca2;
	@BindView(R.id.llTelefones)
	LinearLayout llTelefones;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.btnRecuperarSenha)
	Button btnRecuperarSenha;
	@BindView(R.id.tvInvisibleArg)
	TextView tvInvisibleArg;
	@BindView(R.id.tvInvisibleNome)
	TextView tvInvisibleNome;
	@BindView(R.id.tvInvisibleCidade)
	TextView tvInvisibleCidade;
	@BindView(R.id.tvInvisibleEstado)
	TextView tvInvisibleEstado;
	@BindView(R.id.tvInvisiblePais)
	TextView tvInvisiblePais;
	@BindView(R.id.vfCadastrar)
	ViewFlipper vfCadastrar;
	@BindView(R.id.editTextEstadoEmpresas)
	AutoCompleteTextView editTextEstadoEmpresas;
	@BindView(R.id.llLayoutparams)
	LinearLayout llLayoutparams;
	@BindView(R.id.llPlacaMask)
	LinearLayout llPlacaMask;
	/**
	 * Re-read from R.id.editTextEstadoEmpresas on every configurarCidade call.
	 */
	private AutoCompleteTextView campoCidade;
	private String telaAnterior;
	/**
	 * An empty string means no city has been picked from the dropdown. Any edit to the city text
	 * clears it again, and validarPessoal rejects an empty value.
	 */
	private String cidadeId = "";
	/**
	 * Picker results kept as strings. An empty string means nothing was chosen, and validarVeiculo
	 * also treats "-1" as unset.
	 */
	private String tipoVeiculoId = "";
	private String carroceriaId = "";
	private String rastreadorId = "";
	private String modeloId = "";
	/**
	 * Stores the year exactly as shown in the picker. validarVeiculo rejects "" and "Selecione o
	 * ano".
	 */
	private String ano = "";
	/**
	 * Replaced in onCreate by the "pais" extra. The code only branches on "Brasil" and
	 * "Argentina", and most checks treat anything other than "Brasil" as the Argentine layout.
	 */
	private String pais = "Brasil";
	/**
	 * Assigned in onPrepareOptionsMenu. Page changes toggle these two items between "advance" and
	 * "register".
	 */
	private MenuItem menuAvancar;
	private MenuItem menuCadastrar;
	private PlateCheckTask verificaPlacaTask;
	private RegisterVehicleTask cadastroTask;
	private ProgressDialog progressDialog;
	/**
	 * Display name of the chosen state, which configurarCidade writes back into
	 * editCadastroEstado.
	 */
	private String estadoNome = "";
	/**
	 * Set by validarPessoal. The root touch listener clears the shown errors on the next touch and
	 * then resets this flag.
	 */
	private boolean mostrarErros = false;
	/**
	 * -1 means no state is chosen. An Argentine selection sets it to 30, and a city pick
	 * overwrites it with that city's state id.
	 */
	private int estadoId = -1;
	/**
	 * One FormHolder per phone card, in display order. Each card's controls carry their index in
	 * this list as a tag, and the listeners use that tag to find their holder.
	 */
	private ArrayList<FormHolder> telefones = new ArrayList<FormHolder>(2);
	/**
	 * Shared by every keyboard layout listener. They set its margins and assign it to
	 * llLayoutparams.
	 */
	private LayoutParams layoutParams;
	/**
	 * Counts calls to the country spinner's listener so that the first call, caused by the initial
	 * setSelection, is ignored.
	 */
	private int paisSelecoes = 0;
	private AlertDialog dialogPais;
	/**
	 * Index of the newest phone card. adicionarTelefone uses it to set the new card's default
	 * dialing code, so it must equal telefones.size() - 1 after each add or delete.
	 */
	private int telefoneCount = 0;
	/**
	 * Built by configurarCidade. validarPessoal asks it whether typed city text names a real
	 * municipality.
	 */
	private CityCatalog cidades;
	ArrayList<SpinnerPais> listaPaises = new ArrayList<SpinnerPais>();
	/**
	 * Entries in a fixed order: index 0 is the prompt, 1 is Brasil and 2 is Argentina. The
	 * setSelection calls below depend on this order.
	 */
	ArrayList<SpinnerPais> listaPaisesDialog = new ArrayList<SpinnerPais>();
	/**
	 * Filled by the Firebase listener in onStart. A body-type pick is resolved by its position in
	 * this list.
	 */
	ArrayList<Carroceria> carrocerias = new ArrayList<Carroceria>();

	/**
	 * Binds the views, reads the prefill extras, sets up the plate layout for the given country,
	 * and registers every listener. The phone card and the city field are built once here and
	 * rebuilt when the country changes.
	 */
	@Override
	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_novo_cadastro);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fcmRegistrar = new CheckinRegistrar();
		Intent intent  = getIntent();
		placa1   = intent.getStringExtra("placa1");
		placa2   = intent.getStringExtra("placa2");
		placaArg = intent.getStringExtra("placaArg");
		telaAnterior = intent.getStringExtra("screenbefore");
		// The caller must supply "pais", because the next line calls equals on it.
		pais = intent.getStringExtra("pais");
		// Argentina uses a single free plate field. Brazil uses two masked parts.
		if (pais.equals("Argentina")) {
			String formatoPlaca = getResources().getString(R.string.mudar_placa_argentina);
			((TextView) findViewById(R.id.tvFormatoPlaca)).setText(AppUtils.toSpanned(formatoPlaca + " <u>Alterar</u>?"));
			llPlacaArg.setVisibility(View.VISIBLE);
			llPlacaMask.setVisibility(View.GONE);
			campoPlacaArg.requestFocus();
			if (placaArg != null && !placaArg.equals("")) {
				campoPlacaArg.setText(placaArg);

			}
		}
		else {
			String formatoPlaca = getResources().getString(R.string.mudar_placa_brasil);
			((TextView) findViewById(R.id.tvFormatoPlaca)).setText(AppUtils.toSpanned(formatoPlaca + " <u>Alterar</u>?"));
			llPlacaArg.setVisibility(View.GONE);
			llPlacaMask.setVisibility(View.VISIBLE);
			campoPlaca.requestFocus();
			// Both Brazilian parts must be present before the plate is prefilled. Focus then moves
			// to the password, since the plate is already complete.
			if ((placa1 != null && !placa1.equals("")) && (placa2 != null && !placa2.equals(""))) {
				campoPlaca.setText(placa1);
				campoPlaca2.setText(placa2);
				campoSenha1.requestFocus();
				campoSenha1.setFocusable(true);
			}
		}
		/*
		 * dialog pais
		 */
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pais, null);
		// The dialog's only button just closes it. The country change itself happens in the
		// spinner listener as soon as an item is picked.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setTitle("País");
		dialogBuilder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogPais = dialogBuilder.create();
		/**
		 * SETANDO NOS PAÍSES PARA MANUSEIO EM LISTA
		 */
		listaPaisesDialog.add(new SpinnerPais("Selecione seu país", null, null));
		listaPaisesDialog.add(new SpinnerPais("Brasil", "+55", R.drawable.brasil));
		listaPaisesDialog.add(new SpinnerPais("Argentina", "+54", R.drawable.argentina));
		Spinner spinnerPais = (Spinner) dialogView.findViewById(R.id.spPais);
		spinnerPais.setAdapter(new SpinnerPaisAdapter(this, R.layout.spinner_layout_pais, R.id.tvNomePais, listaPaisesDialog));
		// Every country other than Brasil selects index 2, Argentina.
		if (!pais.equals("Brasil")) {
			spinnerPais.setSelection(2);
		}
		else {
			spinnerPais.setSelection(1);
		}
		spinnerPais.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A Spinner reports its initial selection once. Skipping that first call stops the
				// starting country from clearing the form.
				if (paisSelecoes > 0) {
					pais = listaPaisesDialog.get(position).getText();
					// Switching to Argentina clears the Brazilian plate and the password, hides
					// the plate options, and rebuilds the phone cards and the city field for the
					// new country.
					if (pais.equals("Argentina")) {
						llPlacaArg.setVisibility(View.VISIBLE);
						llPlacaMask.setVisibility(View.GONE);
						campoPlaca.setText("");
						campoPlaca2.setText("");
						campoSenha1.setText("");
						findViewById(R.id.layoutOpcoesPlaca).setVisibility(View.GONE);
						String formatoPlaca = getResources().getString(R.string.mudar_placa_argentina);
						((TextView) findViewById(R.id.tvFormatoPlaca)).setText(Html.fromHtml(formatoPlaca + " <u>Alterar</u>?"));
						spinnerPais.setSelection(position);
						// Argentina has no state picker, so a fixed id replaces -1. This lets
						// validarPessoal's state check pass.
						estadoId = 30;
						// The phone cards are rebuilt from scratch. telefoneCount must return to 0
						// before adicionarTelefone, which writes the default dialing code to
						// telefones.get(telefoneCount), index 0 of the now empty list.
						llTelefones.removeAllViews();
						telefones.clear();
						telefoneCount = 0;
						adicionarTelefone();
						configurarCidade();
						dialogPais.dismiss();
					}
					else {
						// Back to Brazil, estadoId returns to -1, so the user must pick a state
						// again, and configurarCidade disables the city field until then.
						if (pais.equals("Brasil")) {
							llPlacaArg.setVisibility(View.GONE);
							llPlacaMask.setVisibility(View.VISIBLE);
							campoPlacaArg.setText("");
							campoSenha1.setText("");
							findViewById(R.id.layoutOpcoesPlaca).setVisibility(View.GONE);
							campoPlaca.requestFocus();
							String formatoPlaca = getResources().getString(R.string.mudar_placa_brasil);
							((TextView) findViewById(R.id.tvFormatoPlaca)).setText(Html.fromHtml(formatoPlaca + " <u>Alterar</u>?"));
							spinnerPais.setSelection(position);
							estadoId = -1;
							llTelefones.removeAllViews();
							telefones.clear();
							telefoneCount = 0;
							adicionarTelefone();
							configurarCidade();
							dialogPais.dismiss();
						}
					}
				}
				paisSelecoes++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(R.id.svGeral);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvFormatoPlaca.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mostrarDialogoPais();
			}
		});
		// After a failed validation, the first touch anywhere on the root clears every error
		// bubble, including those on all phone cards. Returning false leaves the touch for the
		// views below.
		rootLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mostrarErros) {
					mostrarErros = false;
					campoNome.setError(null);
					campoSenha1.setError(null);
					tipoError.setError(null);
					carroceriaError.setError(null);
					rastreadorError.setError(null);
					editCadastroEstado.setError(null);
					for (int i = 0; i < telefones.size(); i++) {
						telefones.get(i).getCampoTexto().setError(null);
						telefones.get(i).getTextoPrincipal().setError(null);
						telefones.get(i).getTextoSecundario().setError(null);
					}
				}
				return false;
			}
		});
		ano = "";
		configurarCidade();
		adicionarTelefone();
		// Watches the soft keyboard through layout changes: the window's visible frame gets
		// shorter while the keyboard is open.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootLayout.getRootView().getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;
				// The keyboard counts as open when the hidden height exceeds 15% of the root. For
				// example, a 2000 px root with r.bottom at 1200 gives 800 > 300. These plate
				// adjustments apply only for Brasil.
				if (keypadHeight > (int) (screenHeight * 0.15) && pais.equals("Brasil")) {
					if (campoPlaca2.hasFocus() && campoPlaca.getText().toString().equals("")) {
						campoPlaca.setHint("");
						campoPlaca.setText("");
					}
					// While the password is focused and the first plate part is empty, the
					// Argentine single field is shown instead of the two-part mask. When that
					// field is later focused, the next block switches back.
					if (campoSenha1.hasFocus() && campoPlaca.getText().toString().equals("")) {
						llPlacaMask.setVisibility(View.GONE);
						llPlacaArg.setVisibility(View.VISIBLE);
					}
					if (llPlacaArg.getVisibility() == View.VISIBLE && campoPlacaArg.hasFocus()) {
						llPlacaMask.setVisibility(View.VISIBLE);
						llPlacaArg.setVisibility(View.GONE);
					}
					// Assigning the params only when they differ keeps setLayoutParams from
					// requesting yet another layout pass on every callback.
					layoutParams.setMargins(0, 10, 0, 0);
					if (llLayoutparams.getLayoutParams() != layoutParams) llLayoutparams.setLayoutParams(layoutParams);
				}
				else {
					if (pais.equals("Brasil")) {
						if (campoPlaca2.hasFocus() && campoPlaca.getText().toString().equals("")) {
							campoPlaca.setText("");
						}
						layoutParams.setMargins(0, 10, 0, 0);
						if (llLayoutparams.getLayoutParams() != layoutParams) llLayoutparams.setLayoutParams(layoutParams);
					}
				}
			}
		});
		// The picker title "Estado" matches the first branch of selecionarItem, which maps the
		// chosen position back through a new EstadoRepository list.
		editCadastroEstado.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EstadoRepository repository = new EstadoRepository();
				ArrayList<Estado> list = repository.listar();
				ListPickerDialog dialog = new ListPickerDialog(Cadastro.this);
				dialog.showListDialog("Estado", list);
				dialog.show();
			}
		});

		etTipoVeiculo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TipoVeiculo cat = new TipoVeiculo();
				ArrayList<TipoVeiculo> list = cat.listar();
				ListPickerDialog dialog = new ListPickerDialog(Cadastro.this);
				dialog.showVehicleTypeList("Tipo de Veículo", list);
				dialog.show();
			}
		});
		// Must be set here, because onStart runs after onCreate and reads dbReference.
		database    = FirebaseDatabase.getInstance();
		dbReference = this.database.getReference("dados");
		// Shows whatever carrocerias holds at that moment. The list stays empty until the Firebase
		// listener has delivered data.
		etCarroceria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListPickerDialog dialog = new ListPickerDialog(Cadastro.this);
				dialog.showStatusList("Carroceria", carrocerias);
				dialog.show();
			}
		});
		etRastreador.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Rastreador cat = new Rastreador();
				ArrayList<Rastreador> list = cat.listar();
				ListPickerDialog dialog = new ListPickerDialog(Cadastro.this);
				dialog.showListDialog("Rastreador", list);
				dialog.show();
			}
		});
		// The year picker lists strings, and selecionarItem stores the picked text directly in
		// ano.
		etAno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnoVeiculo cat = new AnoVeiculo();
				ArrayList<String> list = cat.getAnos();
				ListPickerDialog dialog = new ListPickerDialog(Cadastro.this);
				dialog.showListDialog("Ano", list);
				dialog.show();
			}
		});
		campoNome.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing in the name clears its error, so the message does not outlast a
				// correction.
				tvInvisibleNome.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		campoPlaca.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvInvisiblePlaca1.setError(null);
				// Focus moves to the second plate field after three characters, then to the
				// password after four (below). The Argentine plate moves on after seven.
				if (s.toString().length() == 3) {
					campoPlaca2.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		campoPlaca2.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvInvisiblePlaca2.setError(null);
				// Reads the field's full length. A fourth character completes the Brazilian plate
				// and moves focus on.
				if (campoPlaca2.getText().length() == 4) {
					campoSenha1.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		campoPlacaArg.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvInvisibleArg.setError(null);
				if (campoPlacaArg.getText().length() == 7) {
					campoSenha1.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.addTelefone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			// At most three phone cards are allowed. adicionarTelefone hides the add button once the
			// third card exists.
			if (telefones.size() < 3) {
				// Incremented before the call, so it equals the index the new card will get. For
				// example, with one card the count goes from 0 to 1 and the card is added at index
				// 1.
				telefoneCount++;
				adicionarTelefone();
			}
			}
		});
		findViewById(R.id.btCadastroContato).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			if (validarContato()) {
				avancarPagina();
			}
			}
		});
		findViewById(R.id.btCadastroPessoal).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			if (validarPessoal()) {
				avancarPagina();
			}
			}
		});
		// This page's button repeats avancarPasso's page-one logic. The keyboard is hidden whether
		// or not validation passed.
		findViewById(R.id.btCadastroVeiculo).setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
			if (pais.equals("Brasil")) {
				if (validarPlaca()) {
					// For example, "ABC" and "1234" become "ABC1234" after any spaces are removed.
					String placa = campoPlaca.getText().toString() + campoPlaca2.getText().toString();
					placa = placa.replace(" ", "");
					verificarPlaca(placa);
				}
			}
			else {
				if (validarPlacaArgentina()) {
					String placa = campoPlacaArg.getText().toString();
					placa = placa.replace(" ", "");
					verificarPlaca(placa);
				}
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		findViewById(R.id.btCadastroAutenticacao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			cadastrar();
			}
		});
		// The current country is passed along so that password recovery opens with the same
		// country.
		btnRecuperarSenha.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			Intent i = new Intent(Cadastro.this, RecuperarSenha.class);
			i.putExtra("pais", pais);
			startActivity(i);
			}
		});
		btnPlacaExiste.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			new br.garverix.dialogs.ContactDialog(Cadastro.this).show();
			}
		});
		btnChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			Intent i = new Intent(Cadastro.this, ActivityZopim.class);
			startActivity(i);
			}
		});
	}

	/**
	 * Checks only the vehicle page. The earlier pages were validated when the user left them.
	 * Builds the phone string and starts the registration and user-data tasks.
	 */
	public void cadastrar() {
		boolean veiculoValido = validarVeiculo();
		try {
			if (veiculoValido) {
				String telefonesString = "";
				// Each phone adds "&phoneN=" followed by the encoded number, the type id, the
				// operator id and the encoded dialing code, joined by the literal "frt". For
				// example, 11987654321 as Celular (id 2) on Claro (id 2) with +55 gives
				// "&phone0=11987654321frt2frt2frt%2B55".
				for (int i = 0; i < telefones.size(); i++) {
					telefonesString += "&" + "phone" + i + "=";
					telefonesString += URLEncoder.encode(telefones.get(i).getCampoTexto().getText().toString(), "utf-8");
					telefonesString += "frt";
					telefonesString += telefones.get(i).getQuantity();
					telefonesString += "frt";
					telefonesString += telefones.get(i).getPosition();
					telefonesString += "frt";
					telefonesString += URLEncoder.encode(telefones.get(i).getValor(), "utf-8");
				}
				// Not cancelable by the user. The task receives it and manages its lifetime.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Cadastrando veiculo...");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				String placa;
				// Unlike verificarPlaca, the plate here is sent as typed, without removing spaces.
				if (pais.equals("Brasil")) {
					placa = campoPlaca.getText().toString() + campoPlaca2.getText().toString();
				}
				else {
					placa = campoPlacaArg.getText().toString();
				}
				cadastroTask = new RegisterVehicleTask(this, progressDialog);
				if (cadastroTask.getStatus() != AsyncTask.Status.FINISHED) {
					// Twelve positional arguments in this order: plate, phone string, trimmed
					// name, state id, city id, vehicle type, body type, tracker, year, password,
					// model id, country.
					cadastroTask.execute(placa, telefonesString, campoNome.getText().toString().trim(), String.valueOf(estadoId),
						cidadeId, tipoVeiculoId, carroceriaId, rastreadorId, ano,
						campoSenha1.getText().toString(), modeloId, pais);
				}
				// Started right after the registration task, with only the plate, and independent
				// of the registration's outcome.
				UserDataUploadTask userDataTask = new UserDataUploadTask(this);
				userDataTask.execute(placa);
			}
		}
		catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Receives picker choices. tipoItem is the picker title, and position indexes the same list
	 * the picker showed, so each list source must give the same order on every call.
	 */
	public void selecionarItem(int position, String s, String tipoItem) {
		if (tipoItem.equals("Estado")) {
			EstadoRepository repositorio = new EstadoRepository();
			// A new repository is queried, so the Estado branch depends on listar returning states
			// in a stable order.
			Estado itemSelecionado = repositorio.listar().get(position);
			estadoId = itemSelecionado.getId();
			estadoNome = s;
			tvInvisibleEstado.setError(null);
		}
		else if (tipoItem.equals("Tipo de Veículo")) {
			TipoVeiculo category = new TipoVeiculo();
			TipoVeiculo category_selected = category.listar().get(position);
			tipoVeiculoId = String.valueOf(category_selected.getId());
			etTipoVeiculo.setText(s);
			tipoError.setError(null);
		}
		else if (tipoItem.equals("Carroceria")) {
			// Resolved against the live list from Firebase, which the listener refreshes whenever
			// the data changes.
			Carroceria category_selected = carrocerias.get(position);
			carroceriaId = String.valueOf(category_selected.getCodigo());
			etCarroceria.setText(s);
			carroceriaError.setError(null);
		}
		else if (tipoItem.equals("Rastreador")) {
			Rastreador category = new Rastreador();
			Rastreador category_selected = category.listar().get(position);
			rastreadorId = String.valueOf(category_selected.getId());
			etRastreador.setText(s);
			rastreadorError.setError(null);
		}
		else if (tipoItem.equals("Ano")) {
			// The year has no separate id: the displayed text is the value that gets sent.
			ano = s;
			etAno.setText(s);
			anoError.setError(null);
		}
	}

	public void exibirDialogo(AlertDialog dialog) {
		dialog.show();
	}

	public void mostrarDialogoPais() {
		dialogPais.show();
	}

	/**
	 * Inflates one phone card and wires its country dialog, delete button, operator and type
	 * spinners. Then it tags those controls with the card's index, appends a FormHolder and sets
	 * the default dialing code from pais. It also registers a layout listener that colors the
	 * number underline by focus.
	 */
	public void adicionarTelefone() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_telefones, null);
		final CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(R.id.svGeral);
		LinearLayout ll = (LinearLayout) findViewById(R.id.llTelefones);
		final Spinner spOperadora = (Spinner) view.findViewById(R.id.spOperadora);
		final Spinner spTipo = (Spinner) view.findViewById(R.id.spTipo);
		final EditText campoCelular = (EditText) view.findViewById(R.id.editCadastroCelular);
		final ImageView btnDeletaTelefone = (ImageView) view.findViewById(R.id.btn_deleta_telefone);
		final CardView llTelefoneInfltater = (CardView) view.findViewById(R.id.llTelefoneInfltater);
		final LinearLayout llOperadora = (LinearLayout) view.findViewById(R.id.llOperadora);
		final LinearLayout llDDD = (LinearLayout) view.findViewById(R.id.llDDD);
		final TextView tituloNumero = (TextView) view.findViewById(R.id.tituloNumero);
		final TextView tvInvisibleTipo = (TextView) view.findViewById(R.id.tvInvisibleTipoTelefone);
		final TextView tvInvisibleOperadora = (TextView) view.findViewById(R.id.tvInvisibleOperadoraTelefone);
		final TextView errorPhone = (TextView) view.findViewById(R.id.errorPhoneNumber);
		final ImageView ivBandeira = (ImageView) view.findViewById(R.id.ivBandeira);
		final TextView tvDdd = (TextView) view.findViewById(R.id.tvDDD);
		final View lineBottom = view.findViewById(R.id.lineBottomEl);
		// The number field's tag holds the card's country name. The type spinner reads it, and the
		// card's country picker updates it.
		campoCelular.setTag(pais);
		TextWatcher celularMask = Mascaras.createMaskWatcher(Mascaras.maskTelefone, campoCelular, errorPhone, this);
		campoCelular.addTextChangedListener(celularMask);
		/*
		 * dialog pais do telefone
		 */
		View viewPais = LayoutInflater.from(this).inflate(R.layout.dialog_pais, null);
		AlertDialog.Builder builderPais = new AlertDialog.Builder(this);
		builderPais.setView(viewPais);
		builderPais.setTitle("País");
		builderPais.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialogSeletorPais = builderPais.create();
		final Spinner spPais = (Spinner) viewPais.findViewById(R.id.spPais);
		// Position 0 is skipped by the listener below, so only later entries change the card.
		// Skipping 0 also ignores the spinner's initial report.
		final ArrayList<SpinnerPais> paises = SpinnerPais.getPhoneList();
		spPais.setAdapter(new SpinnerPaisAdapter(this, R.layout.spinner_layout_pais, R.id.tvNomePais, paises));
		spPais.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					String selectedPais = paises.get(position).getText();
					// Brazilian numbers allow 15 characters and show the operator row. Other
					// countries allow 18 and hide it.
					int maxLength = 18;
					int operadoraVisibility = LinearLayout.GONE;
					if (selectedPais.equals("Brasil")) {
						maxLength = 15;
						operadoraVisibility = LinearLayout.VISIBLE;
					}
					campoCelular.setText("");
					campoCelular.requestFocus();
					campoCelular.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(maxLength)
					});
					Picasso.with(Cadastro.this).load(paises.get(position).getImageId()).into(ivBandeira);
					tvDdd.setText(paises.get(position).getDDD());
					spPais.setSelection(position);
					// Resetting the type to position 0 forces the user to choose again, so the
					// operator row is re-decided for the new country.
					spTipo.setSelection(0);
					spOperadora.setVisibility(operadoraVisibility);
					campoCelular.setTag(selectedPais);
					// The spinner's tag is this card's current index in telefones. setValor stores
					// the dialing code that cadastrar sends last for each phone.
					telefones.get((Integer) parent.getTag()).setValor(paises.get(position).getDDD());
					dialogSeletorPais.dismiss();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		llDDD.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exibirDialogo(dialogSeletorPais);
			}
		});
		/**
		 * LÓGICAS PARA DELETAR O TELEFONE
		 */
		btnDeletaTelefone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the card and sets its card view to null. The loop then keeps only holders
				// that still have a card, renumbering their tags 0..n-1 so that tag lookups keep
				// matching list positions. For example, after deleting card 1 of 0,1,2, the old
				// card 2 gets tag 1.
				ArrayList<FormHolder> newTelefoneList = new ArrayList<FormHolder>();
				telefones.get((Integer) v.getTag()).getCardView().setVisibility(View.GONE);
				telefones.get((Integer) v.getTag()).setCardView(null);
				telefones.remove(v.getTag());
				int k = 0;
				for (int i = 0; i < telefones.size(); i++) {
					if (telefones.get(i).getCardView() != null) {
						telefones.get(i).getImagem().setTag(k);
						telefones.get(i).getSpinnerTipo().setTag(k);
						telefones.get(i).getSpinnerOperadora().setTag(k);
						telefones.get(i).getLayout().setTag(k);
						telefones.get(i).getSpinnerPais().setTag(k);
						newTelefoneList.add(telefones.get(i));
						k++;
					}
				}
				telefones.clear();
				telefones = newTelefoneList;
				// Keeps telefoneCount equal to the last index. Freeing a slot below three cards
				// brings the add row back.
				telefoneCount--;
				findViewById(R.id.llTelefoneAdd).setVisibility(View.VISIBLE);
			}
		});
		// Operator ids run from 1 to 6, and id 1 is the prompt at position 0.
		final ArrayList<Operadora> operadoras = new ArrayList<Operadora>();
		operadoras.add(new Operadora(1, "Selecione uma operadora"));
		operadoras.add(new Operadora(2, "Claro"));
		operadoras.add(new Operadora(3, "Vivo"));
		operadoras.add(new Operadora(4, "Tim"));
		operadoras.add(new Operadora(5, "Oi"));
		operadoras.add(new Operadora(6, "Outra"));
		spOperadora.setAdapter(new ArrayAdapter<Operadora>(this,
			android.R.layout.simple_spinner_item, operadoras) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
			}

			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				// The closed spinner shows position 0, the prompt, in gray and real choices in
				// black.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_item, null);
				}
				String operadora = operadoras.get(pos).getNome();
				TextView lbl = (TextView) convertView.findViewById(android.R.id.text1);
				if (pos == 0) {
					lbl.setTextColor(Color.GRAY);
				}
				else {
					lbl.setTextColor(Color.BLACK);
				}
				lbl.setText(operadora);
				return convertView;
			}

			public View getCustomView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_item, null);
				}
				String operadora = operadoras.get(position).getNome();
				TextView lbl = (TextView) convertView.findViewById(android.R.id.text1);
				if (position == 0) {
					lbl.setTextColor(Color.GRAY);
				}
				else {
					lbl.setTextColor(Color.BLACK);
				}
				lbl.setText(operadora);
				// The dropdown rows get 20 dp of left padding and 13 dp top and bottom. For
				// example, at density 3.0 that is 60 and 39 px.
				int spacing = dpParaPixels(13);
				int spacing2 = dpParaPixels(20);
				lbl.setTypeface(null, Typeface.NORMAL);
				lbl.setClickable(false);
				lbl.setPadding(spacing2, spacing, 0, spacing);
				return convertView;
			}
		});
		spOperadora.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView et = telefones.get((Integer) parent.getTag()).getTextoSecundario();
				if (et != null) {
					et.setError(null);
				}
				// setPosition receives the Operadora id, not the spinner position. For example,
				// "Vivo" at position 2 stores 3, and cadastrar sends it as the second "frt" field.
				telefones.get((Integer) parent.getTag()).setPosition(((Operadora) parent.getItemAtPosition(
						position)).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/**
		 * spinner tipo numero telefone
		 */
		final ArrayList<TelefoneTipo> telefoneTipo = new ArrayList<TelefoneTipo>();
		// Type ids are 0, 2, 3 and 4. Position 1, "Celular", has id 2, which the operator rule
		// below relies on.
		telefoneTipo.add(new TelefoneTipo(0, "Selecione um tipo"));
		telefoneTipo.add(new TelefoneTipo(2, "Celular"));
		telefoneTipo.add(new TelefoneTipo(3, "Whatsapp"));
		telefoneTipo.add(new TelefoneTipo(4, "Fixo"));
		spTipo.setAdapter(new ArrayAdapter<TelefoneTipo>(this,
			android.R.layout.simple_spinner_item, telefoneTipo) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
			}

			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_item, null);
				}
				String operadora = telefoneTipo.get(pos).getNome();
				TextView lbl = (TextView) convertView.findViewById(android.R.id.text1);
				if (pos == 0) {
					lbl.setTextColor(Color.GRAY);
				}
				else {
					lbl.setTextColor(Color.BLACK);
				}
				lbl.setText(operadora);
				return convertView;
			}

			public View getCustomView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_item, null);
				}
				String operadora = telefoneTipo.get(position).getNome();
				TextView lbl = (TextView) convertView.findViewById(android.R.id.text1);
				if (position == 0) {
					lbl.setTextColor(Color.GRAY);
				}
				else {
					lbl.setTextColor(Color.BLACK);
				}
				lbl.setText(operadora);
				int spacing = dpParaPixels(13);
				int spacing2 = dpParaPixels(20);
				lbl.setTypeface(null, Typeface.NORMAL);
				lbl.setClickable(false);
				lbl.setPadding(spacing2, spacing, 0, spacing);
				return convertView;
			}
		});
		spTipo.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView et = telefones.get((Integer) parent.getTag()).getTextoPrincipal();
				if (et != null) {
					et.setError(null);
				}
				// Position 1 is "Celular". The operator row is shown only for Brazilian mobile
				// numbers. The country name is read from the field's tag, which the country
				// picker updates.
				if (position == 1 && telefones.get((Integer) parent.getTag()).getCampoTexto().getTag().equals("Brasil")) {
					telefones.get((Integer) parent.getTag()).getLayout().setVisibility(LinearLayout.VISIBLE);
				}
				else {
					telefones.get((Integer) parent.getTag()).getLayout().setVisibility(LinearLayout.GONE);
				}
				// setQuantity receives the type id, so "Whatsapp" at position 2 stores 3.
				// cadastrar sends it as the first "frt" field.
				telefones.get((Integer) parent.getTag()).setQuantity(((TelefoneTipo) parent.getItemAtPosition(
						position)).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The tags are set before the holder is added, so telefones.size() equals the new card's
		// index. For example, the second card gets tag 1.
		btnDeletaTelefone.setTag(telefones.size());
		spTipo.setTag(telefones.size());
		spOperadora.setTag(telefones.size());
		llOperadora.setTag(telefones.size());
		spPais.setTag(telefones.size());
		this.telefones.add(new FormHolder(llOperadora, llTelefoneInfltater, spTipo,
			spOperadora, campoCelular, btnDeletaTelefone, tvInvisibleTipo, tvInvisibleOperadora, errorPhone, spPais));
		// The title counts from 1, so the card at index 1 reads "Telefone 2".
		tituloNumero.setText("Telefone " + telefones.size());
		// The default dialing code follows the country at the time of creation. It is written
		// through telefoneCount, which must point at the holder just added.
		if (campoCelular.getTag().equals("Brasil")) {
			Picasso.with(this).load(R.drawable.bra).into(ivBandeira);
			tvDdd.setText("+55");
			telefones.get(telefoneCount).setValor("+55");
		}
		else {
			Picasso.with(this).load(R.drawable.arg).into(ivBandeira);
			tvDdd.setText("+54");
			telefones.get(telefoneCount).setValor("+54");
		}
		// More than two cards means three, the maximum, so the add row is hidden.
		if (telefones.size() > 2) {
			findViewById(R.id.llTelefoneAdd).setVisibility(View.GONE);
		}
		// Only cards added after the first make their delete button visible here, so a lone card
		// gets no delete button from this method.
		if (telefones.size() > 1) {
			btnDeletaTelefone.setVisibility(View.VISIBLE);
		}
		ll.addView(view);
		/**
		 * PARA MOSTRAR O LINEBOTTOM VERMELHO NO FOCUS COM ALTERAÇÃO DE
		 * LAYOUTPARAMS
		 */
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A deleted card is hidden, the cards of a country switch are removed: their
				// listener goes with them.
				if (llTelefoneInfltater.getVisibility() == View.GONE || llTelefoneInfltater.getWindowToken() == null) {
					rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					return;
				}
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootLayout.getRootView().getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;
				// In both branches the underline turns red_app_accent while this card's number is
				// focused and line_bottom otherwise. The margin assignment mirrors the one in
				// onCreate's listener.
				if (keypadHeight > (int) (screenHeight * 0.15)) {
					if (campoCelular.hasFocus()) {
						lineBottom.setBackgroundColor(getResources().getColor(R.color.red_app_accent));
					}
					else {
						lineBottom.setBackgroundColor(getResources().getColor(R.color.line_bottom));
					}
					layoutParams.setMargins(0, 10, 0, 0);
					if (llLayoutparams.getLayoutParams() != layoutParams) llLayoutparams.setLayoutParams(layoutParams);
				}
				else {
					if (!campoCelular.hasFocus()) {
						lineBottom.setBackgroundColor(getResources().getColor(R.color.line_bottom));
					}
					else {
						lineBottom.setBackgroundColor(getResources().getColor(R.color.red_app_accent));
					}
					layoutParams.setMargins(0, 10, 0, 0);
					if (llLayoutparams.getLayoutParams() != layoutParams) llLayoutparams.setLayoutParams(layoutParams);
				}
			}
		});
	}

	/**
	 * Sets the title of the page being entered, judged by the tag of the page still shown. For
	 * example, leaving page "3" titles page 4 "Dados do veículo" and swaps the advance menu item
	 * for the register one.
	 */
	public void avancarPagina() {
		String activeView = vfCadastrar.getCurrentView().getTag().toString();
		if (activeView.equals("1")) {
			getSupportActionBar().setTitle("Dados para contato");
		}
		else if (activeView.equals("2")) {
			getSupportActionBar().setTitle("Dados pessoais");
		}
		else if (activeView.equals("3")) {
			getSupportActionBar().setTitle("Dados do veículo");
			menuAvancar.setVisible(false);
			menuCadastrar.setVisible(true);
		}
		vfCadastrar.setInAnimation(this, R.anim.in_from_right_recuperar);
		vfCadastrar.setOutAnimation(this, R.anim.out_to_left_recuperar);
		vfCadastrar.showNext();
	}

	/**
	 * Mirror of avancarPagina: the tag of the page being left decides the title of the previous
	 * page.
	 */
	public void voltarPagina() {
		String activeView = vfCadastrar.getCurrentView().getTag().toString();
		if (activeView.equals("2")) {
			getSupportActionBar().setTitle("Cadastrar");
		}
		else if (activeView.equals("3")) {
			getSupportActionBar().setTitle("Dados para contato");
		}
		else if (activeView.equals("4")) {
			getSupportActionBar().setTitle("Dados pessoais");
		}
		vfCadastrar.setInAnimation(this, R.anim.in_from_left_recuperar);
		vfCadastrar.setOutAnimation(this, R.anim.out_to_right_recuperar);
		vfCadastrar.showPrevious();
	}

	/**
	 * Reports only the first failing check, in the order name, state, city. It also sets
	 * mostrarErros so the next touch clears the message.
	 */
	public boolean validarPessoal() {
		boolean valido = false;
		mostrarErros = true;
		int estado = this.estadoId;
		if (campoNome.getText().toString().trim().equals("")) {
			tvInvisibleNome.setError(new ErrorMessage().errorText("Digite seu nome"));
			tvInvisibleNome.requestFocus();
		}
		else if (estado == -1) {
			tvInvisibleEstado.setError(new ErrorMessage().errorText("Selecione um estado"));
			tvInvisibleEstado.requestFocus();
		}
		else if (this.cidadeId.equals("")) {
			// No city id means no dropdown pick. If the typed text is empty or matches a
			// municipality of the state, the user is asked to pick it. Other text, such as a
			// misspelled name, is reported as a city that does not exist.
			if (cidades.containsMunicipality(this.estadoId, campoCidade.getText().toString().trim()) || campoCidade.getText().toString().trim().equals("")) {
				tvInvisibleCidade.setError(new ErrorMessage().errorText("Digite e selecione uma cidade"));
			}
			else {
				tvInvisibleCidade.setError(new ErrorMessage().errorText("Cidade não existe"));
			}
			tvInvisibleCidade.requestFocus();
		}
		else {
			valido = true;
		}
		return valido;
	}

	public boolean validarContato() {
		// Phone checks are left to AppUtils.validatePhones, applied to every card in telefones.
		return AppUtils.validatePhones(telefones);
	}

	public boolean validarVeiculo() {
		boolean valido = false;
		String tipoVeiculo = this.tipoVeiculoId;
		String carroceria = this.carroceriaId;
		String ano = this.ano;
		String rastreador = this.rastreadorId;
		// Checked in the order type, body, tracker, year. Only the first missing choice gets an
		// error and focus.
		if (tipoVeiculo == null || tipoVeiculo.equals("-1") || tipoVeiculo.equals("")) {
			tipoError.setError(new ErrorMessage().errorText("Selecione um veículo"));
			tipoError.requestFocus();
		}
		else if (carroceria == null || carroceria.equals("-1") || carroceria.equals("")) {
			carroceriaError.setError(new ErrorMessage().errorText("Selecione uma carroceria"));
			carroceriaError.requestFocus();
		}
		else if (rastreador == null || rastreador.equals("-1") || rastreador.equals("")) {
			rastreadorError.setError(new ErrorMessage().errorText("Possui rastreador?"));
			rastreadorError.requestFocus();
		}
		else if (ano == null || ano.equals("Selecione o ano") || ano.equals("")) {
			anoError.setError(new ErrorMessage().errorText("Selecione o ano"));
			anoError.requestFocus();
		}
		else {
			valido = true;
		}
		return valido;
	}

	/**
	 * Checks the first part, the second part, then the password, and stops at the first failure.
	 * For example, "AB" fails at the length check of the first part, and a 5-character password
	 * fails the 6-character minimum.
	 */
	public boolean validarPlaca() {
		boolean valido = false;
		String primeirosTres = campoPlaca.getText().toString().trim();
		String ultimosQuatro = campoPlaca2.getText().toString().trim();
		String senha = campoSenha1.getText().toString();
		if (primeirosTres.equals("")) {
			tvInvisiblePlaca1.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisiblePlaca1.requestFocus();
		}
		else if (primeirosTres.length() < 3) {
			tvInvisiblePlaca1.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisiblePlaca1.requestFocus();
		}
		else if (ultimosQuatro.equals("")) {
			tvInvisiblePlaca2.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisiblePlaca2.requestFocus();
		}
		else if (ultimosQuatro.length() < 4) {
			tvInvisiblePlaca2.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisiblePlaca2.requestFocus();
		}
		else if (senha.equals("")) {
			campoSenha1.setError(new ErrorMessage().errorText("Digite sua senha"));
			campoSenha1.requestFocus();
		}
		else if (!senha.equals("") && (primeirosTres.equals("") || ultimosQuatro.equals(""))) {
			tvInvisiblePlaca1.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisiblePlaca1.requestFocus();
		}
		else if (senha.length() < 6) {
			campoSenha1.setError(new ErrorMessage().errorText("Sua senha deve conter no mínimo 6 caracteres"));
			campoSenha1.requestFocus();
		}
		else {
			valido = true;
		}
		return valido;
	}

	public boolean validarPlacaArgentina() {
		boolean valido = false;
		String password = campoSenha1.getText().toString();
		String plate = campoPlacaArg.getText().toString().trim();
		// An empty plate gets its own branch only while the field is focused. Without focus it
		// still fails at the next check, since 0 < 3.
		if (plate.equals("") && campoPlacaArg.hasFocus()) {
			tvInvisibleArg.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisibleArg.requestFocus();
		}
		else if (plate.length() < 3) {
			tvInvisibleArg.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisibleArg.requestFocus();
		}
		else if (password.equals("")) {
			campoSenha1.setError(new ErrorMessage().errorText("Digite sua senha"));
			campoSenha1.requestFocus();
		}
		else if (!password.equals("") && plate.equals("")) {
			tvInvisibleArg.setError(new ErrorMessage().errorText("Placa inválida"));
			tvInvisibleArg.requestFocus();
		}
		else if (password.length() < 6) {
			campoSenha1.setError(new ErrorMessage().errorText("Sua senha deve conter no mínimo 6 caracteres"));
			campoSenha1.requestFocus();
		}
		else {
			valido = true;
		}
		return valido;
	}

	/**
	 * Registers the device with the FCM and app tokens. It then shows a dialog that cannot be
	 * dismissed and whose only button opens Checkin with the token and plate and closes this
	 * activity.
	 */
	public void cadastroConcluido(final String token, final String placa) {
		fcmRegistrar.register(this, AppUtils.getFcmToken(this), AppUtils.getToken(this), "2", AppUtils.getAppVersion());
		MessageDialog cadastroConcluidoDialog = new MessageDialog(this, "Cadastro efetuado",
			"Seu veículo foi cadastrado.");
		cadastroConcluidoDialog.createBuilder();
		cadastroConcluidoDialog.getBuilder().setPositiveButton("Continuar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Cadastro.this, Checkin.class);
				intent.putExtra("token", token);
				intent.putExtra("placa", placa);
				startActivity(intent);
				finish();
			}
		});
		cadastroConcluidoDialog.show();
		cadastroConcluidoDialog.setCancelable(false);
	}

	public void mostrarAvisoPlaca(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(mensagem);
		builder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The retry rebuilds the plate as verificarPlaca's callers do, but with a progress
				// dialog that cannot be cancelled.
				progressDialog = new ProgressDialog(Cadastro.this);
				progressDialog.setMessage("Verificando placa...");
				progressDialog.setCancelable(false);
				String placa = pais.equals("Brasil") ? campoPlaca.getText().toString() + campoPlaca2.getText().toString()
					: campoPlacaArg.getText().toString();
				placa = placa.replace(" ", "");
				verificaPlacaTask = new PlateCheckTask(Cadastro.this, progressDialog);
				verificaPlacaTask.execute(placa, "", pais);
			}
		});
		builder.setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alerta = builder.create();
		alerta.setCancelable(false);
		alerta.show();
	}

	public void mostrarPlacaCadastrada() {
		// A Brazilian plate is shown with a hyphen between the two parts, e.g. "ABC-1234".
		String placa = pais.equals("Brasil") ? campoPlaca.getText().toString() + "-" + campoPlaca2.getText().toString()
			: campoPlacaArg.getText().toString();
		String mensagem = "A placa <b>" + placa + "</b> já está cadastrada.";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(AppUtils.toSpanned(mensagem));
		builder.setPositiveButton("fechar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Reveals layoutOpcoesPlaca, which holds the follow-up options for an existing
				// plate. A country switch hides it again.
				findViewById(R.id.layoutOpcoesPlaca).setVisibility(View.VISIBLE);
			}
		});
		AlertDialog alerta = builder.create();
		alerta.setCancelable(false);
		alerta.show();
	}

	/**
	 * Converte um valor em DP para o equivalente, em pixels, em uma determinada densidade.
	 */
	public int dpParaPixels(final int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 13 dp at
		// density 2.75 gives 35.75 + 0.5, which becomes 36.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Fecha o teclado e avança para a próxima página.
	 */
	public void fecharTecladoEAvancar() {
		// The keyboard is hidden only when some view has focus. The page advances either way.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		avancarPagina();
	}

	/**
	 * Configura o autocomplete com o list de cidades.
	 */
	public void configurarCidade() {
		// Prepares the city autocomplete for the current country. For Brazil it is enabled only
		// once a state is known and filtered by estadoId. Otherwise it is filtered by the
		// country's id and shows its dropdown on focus or touch.
		CountryRepository country = new CountryRepository();
		campoCidade = (AutoCompleteTextView) findViewById(R.id.editTextEstadoEmpresas);
		// Called on every country switch, so each call adds one more CidadeTextWatcher to the same
		// field.
		campoCidade.addTextChangedListener(new CidadeTextWatcher(this, campoCidade));
		if (pais.equals("Brasil")) {
			if (estadoId != -1) {
				tiCadastroEstado.setVisibility(View.VISIBLE);
				tiCadastroPais.setVisibility(View.GONE);
				editCadastroEstado.setText(estadoNome);
				editCadastroEstado.setError(null);
				campoCidade.clearFocus();
				campoCidade.setText("");
				cidadeId = "";
				campoCidade.setEnabled(true);
				campoCidade.requestFocus();
				cidades = new CityCatalog();
				CityAdapter adapter = new CityAdapter(this,
					R.layout.simple_dropdown_item_1line,
					cidades.filterByStates(estadoId,
					-1));
				campoCidade.setAdapter(adapter);
				campoCidade.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
					// A threshold of 1 makes suggestions appear after a single typed character.
					campoCidade.setThreshold(1);
					return false;
					}
				});
				campoCidade.setOnItemClickListener(new OnItemClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dropdown replaces the text before calling this listener, so the id set
					// here is not undone by the text watcher below.
					Cidade row =
						(Cidade) parent.getItemAtPosition(position);
					tvInvisibleCidade.setError(null);
					cidadeId = "" + row.getId();
					// The city's own state id overrides estadoId, keeping the two consistent.
					estadoId = row.getEstadoId();
					/*
					 * esconder o teclado quando a pessoa seleciona uma cidade
					 */
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					View focusedView = getCurrentFocus();
					if (focusedView != null) {
						imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
					}
					}
				});
				campoCidade.addTextChangedListener(new TextWatcher() {

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Any edit, including a programmatic setText, invalidates the earlier
						// pick. Only a dropdown selection sets an id again.
						cidadeId = "";
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
			else {
				tiCadastroEstado.setVisibility(View.VISIBLE);
				tiCadastroPais.setVisibility(View.GONE);
				editCadastroEstado.setText("");
				campoCidade.clearFocus();
				campoCidade.setText("");
				cidadeId = "";
				campoCidade.setText("");
				// With no state chosen the city field is disabled, so validarPessoal stops at the
				// state check first.
				campoCidade.setEnabled(false);
			}
		}
		else {
			ArrayList<Country> paises = country.listar();
			String selectedPais = "";
			int idPais = 0;
			tiCadastroEstado.setVisibility(View.GONE);
			tiCadastroPais.setVisibility(View.VISIBLE);
			// Finds the country by name. If more than one matches, the last one wins. If none
			// matches, the field stays empty and the catalog is filtered with id 0.
			for (int i = 0; i < paises.size(); i++) {
				if (paises.get(i).getNome().equals(pais)) {
					selectedPais = paises.get(i).getNome();
					idPais = paises.get(i).getId();
				}
			}
			tiCadastroPais.setHint("País");
			editCadastroPais.setText(selectedPais);
			editCadastroPais.setEnabled(false);
			campoCidade.setText("");
			cidadeId = "";
			campoCidade.setEnabled(true);
			campoCidade.setHintTextColor(getResources().getColor(R.color.cinza_preto));
			cidades = new CityCatalog();
			CityAdapter adapter = new CityAdapter(this,
				R.layout.simple_dropdown_item_1line,
				cidades.filterByStates(idPais,
				-1));
			campoCidade.setAdapter(adapter);
			campoCidade.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					campoCidade.showDropDown();
				}
				}
			});
			campoCidade.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
				campoCidade.setThreshold(1);
				campoCidade.showDropDown();
				return false;
				}
			});
			campoCidade.setOnItemClickListener(new OnItemClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cidade row = (Cidade) parent.getItemAtPosition(position);
				cidadeId = "" + row.getId();
				estadoId = row.getEstadoId();
				/*
				 * esconder o teclado quando a pessoa seleciona uma cidade
				 */
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focusedView = getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
				}
			});
			campoCidade.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					cidadeId = "";
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Esconde o teclado, caso ele esteja visível.
	 */
	public void verificaTeclado(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Verifica a placa informada no servidor.
	 */
	public void verificarPlaca(String placa) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Verificando placa...");
		verificaPlacaTask = new PlateCheckTask(this, progressDialog);
		// The middle argument is passed as an empty string. The country is passed so the check
		// uses the right plate format.
		verificaPlacaTask.execute(placa, "", pais);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Seleciona os itens da actionbar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			verificaTeclado(campoPlaca2);
			onBackPressed();
			break;
		case R.id.action_avancar:
			avancarPasso();
			break;
		case R.id.action_cadastrar:
			cadastrar();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	/**
	 * activeView is read once, so advancing from page 2 does not also run the page 3 check in the
	 * same call. Page 1 does not advance here: it only starts the plate check.
	 */
	public void avancarPasso() {
		String activeView = vfCadastrar.getCurrentView().getTag().toString();
		if (activeView.equals("1")) {
			if (pais.equals("Brasil")) {
				if (validarPlaca()) {
					String placa = campoPlaca.getText().toString() + campoPlaca2.getText().toString();
					placa = placa.replace(" ", "");
					verificarPlaca(placa);
				}
			}
			else {
				if (validarPlacaArgentina()) {
					String placa = campoPlacaArg.getText().toString();
					placa = placa.replace(" ", "");
					verificarPlaca(placa);
				}
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (activeView.equals("2")) {
			if (validarContato()) {
				avancarPagina();
			}
		}
		if (activeView.equals("3")) {
			if (validarPessoal()) {
				avancarPagina();
			}
		}
	}

	/**
	 * Seleciona o que acontece se backpressed com relação ao viewflipper e à tela anterior.
	 */
	@Override
	public void onBackPressed() {
		String activeView = vfCadastrar.getCurrentView().getTag().toString();
		if (activeView.equals("4")) {
			menuCadastrar.setVisible(false);
			menuAvancar.setVisible(true);
		}
		if (activeView.equals("1")) {
			verificaTeclado(campoPlaca2);
			getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			super.onBackPressed();
			startActivity(new Intent(this, ActivityAbertura.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
		else {
			voltarPagina();
		}
	}

	/**
	 * Exibe a action bar como no formato desejado
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each call resets the items to the first-page state and stores the two items that the
		// page methods toggle.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_menu).setVisible(false);
		menuAvancar = menu.findItem(R.id.action_avancar);
		menuAvancar.setVisible(true);
		menuCadastrar = menu.findItem(R.id.action_cadastrar);
		menuCadastrar.setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Carrega as carrocerias do Firebase e inicia o rastreamento da tela.
	 */
	@Override
	protected void onStart() {
		// Each change in "carrocerias" replaces the whole list, so picker positions always refer
		// to the latest snapshot. Each child must have "codcarroceria" and "nome" values.
		super.onStart();
		carroceriasListener = dbReference.child("carrocerias").addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {
				if (!carrocerias.isEmpty()) {
					carrocerias.clear();
				}
				for (DataSnapshot data : snapshot.getChildren()) {
					carrocerias.add(new Carroceria(
						data.child("codcarroceria").getValue().toString(),
						data.child("nome").getValue().toString()));
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the listener added in onStart, so updates stop while the activity is not
		// visible, and the next onStart does not add a duplicate.
		dbReference.child("carrocerias").removeEventListener(carroceriasListener);
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * "Corrigir" steps back two pages, for example from page 4 to page 2, and restores the
	 * "advance" menu item.
	 */
	public void mostrarAvisoCorrigirEtapa(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(mensagem);
		builder.setPositiveButton("Corrigir", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				menuAvancar.setVisible(true);
				menuCadastrar.setVisible(false);
				voltarPagina();
				voltarPagina();
			}
		});
		AlertDialog alerta = builder.create();
		alerta.setCancelable(false);
		alerta.show();
	}

	/**
	 * Like mostrarAvisoCorrigirEtapa, but steps back only one page.
	 */
	public void mostrarAvisoVoltar(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(mensagem);
		builder.setPositiveButton("Corrigir", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				menuAvancar.setVisible(true);
				menuCadastrar.setVisible(false);
				voltarPagina();
			}
		});
		AlertDialog alerta = builder.create();
		alerta.setCancelable(false);
		alerta.show();
	}

	/**
	 * "Tentar novamente" runs cadastrar again, which validates the vehicle page and rebuilds every
	 * request value from the current fields.
	 */
	public void mostrarAvisoTentarCadastro(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(mensagem);
		builder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				cadastrar();
			}
		});
		builder.setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alerta = builder.create();
		alerta.setCancelable(false);
		alerta.show();
	}
}
