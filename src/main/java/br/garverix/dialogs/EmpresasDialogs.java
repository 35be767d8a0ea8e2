/*
 * Collects a company filter (free word, sector, state, city and search radius) in an AlertDialog
 * and keeps the chosen values in fields that the Empresas activity reads through getters. The
 * expected order is construct, setActivity, build, then show for each display. show refreshes the
 * widgets from the fields and only then attaches the Filtrar and Apagar handlers, because the
 * dialog's buttons exist once it is shown. Widget listeners write straight into the shared fields,
 * and the clear button's visibility is set from those same fields. An empty word, sector 0, radius
 * 80 and state index 0 together count as the untouched filter.
 */
package br.garverix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.CityAdapter;
import br.garverix.atividades.Empresas;
import br.garverix.setores.SectorList;
import br.garverix.setores.SectorOption;
import br.garverix.localizacao.Cidade;
import br.garverix.localizacao.CityCatalog;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoNomeProvider;
import br.garverix.localizacao.EstadoRepository;

import java.util.ArrayList;

public class EmpresasDialogs {
    /**
     * Holds both the widgets and the filter state; one instance can be shown again and again, and
     * the state outlives each dismissal.
     */
    public static class FiltroEmpresasDialog {
        private Empresas empresasActivity;
        private View dialogView = null;
        private Context context = null;
        private CityCatalog cityProvider = null;

        private AlertDialog.Builder dialogBuilder = null;
        private AlertDialog dialog = null;

        private AutoCompleteTextView cityInput = null;
        private SeekBar radiusBar = null;

        private Spinner sectorSpinner = null;
        private Spinner stateSpinner = null;
        private EditText wordInput = null;

        private LinearLayout cityLayout = null;
        private LinearLayout globalLayout = null;
        private LinearLayout radiusLayout = null;

        private TextView radiusText = null;
        private Button clearButton = null;
        private TextWatcher cityWatcher = null;

        /**
         * applied becomes true only when Filtrar accepts the filter and false again on Apagar;
         * firstRun tells the next show() to hide the clear button; stateSelected lets the first
         * state selection pass without wiping the city.
         */
        private boolean applied;
        private boolean firstRun = true;
        private boolean stateSelected = false;

        private int filterMode;
        /**
         * stateId is the selected Estado's id, with -1 meaning none; stateIndex is its spinner
         * position; savedStateId is the state taken from the activity-provided city, which Apagar
         * restores.
         */
        private int stateId = -1;
        private int stateIndex = 0;
        private int savedStateId = -1;
        private int sectorIndex;
        /**
         * Radius in km, always within the seek bar's 0 to 200 range.
         */
        private int radius;

        private String sectorCode = "";
        private String cityCode = "";
        private String cityName = "";
        /**
         * The saved values come from setCityName and setCityCode and survive Apagar, so clearing
         * can return to the city the activity started with.
         */
        private String savedCityName = "";
        private String savedCityCode = "";
        private String sectorName = "";
        private String stateName = "";

        /**
         * Only inflates the layout; the views are looked up in build(), so build() must run before
         * show() or getWord().
         */
        public FiltroEmpresasDialog(Context context) {
            this.dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_filtro_empresas, null);
            this.context = context;
        }

        /**
         * Creates the dialog, binds the widgets, resets radius, sector, mode and applied to their
         * defaults, and wires the word, radius, sector and state listeners. empresasActivity must
         * already be set, because the state drop-down rows and the Cancelar handler use it.
         */
        public void build() {
            dialogBuilder = new AlertDialog.Builder(this.context);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle("Filtro");

            // Real click handling is attached in setupButtons() so the dialog is not closed automatically
            dialogBuilder.setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            // Cancelar hides the keyboard before closing the dialog.
            dialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (wordInput != null) {
                        InputMethodManager imm = (InputMethodManager) empresasActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
                    }

                    dialog.dismiss();

                    // With no city code or name and a count of zero from the activity, Empresas is
                    // finished as well as the dialog.
                    if (cityCode.equals("") && cityName.equals("")) {
                        if (empresasActivity.getCount() == 0) {
                            empresasActivity.finish();
                            dialog.dismiss();
                        }
                    }
                }
            });
            // Like Filtrar, Apagar gets a no-op here; its real listener is set on the button view
            // in setupButtons(), so the dialog does not close on its own.
            dialogBuilder.setNeutralButton("Apagar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            // The widgets come from the same inflated view the dialog shows through setView.
            this.dialog = dialogBuilder.create();
            this.cityInput = (AutoCompleteTextView) this.dialogView.findViewById(R.id.editTextEstadoEmpresas);
            this.radiusBar = (SeekBar) this.dialogView.findViewById(R.id.raioEmpresas);
            this.sectorSpinner = (Spinner) this.dialogView.findViewById(R.id.spinnerSetores);
            this.radiusText = (TextView) this.dialogView.findViewById(R.id.tvRaioEmpresas);
            this.wordInput = (EditText) this.dialogView.findViewById(R.id.etFiltroPalavra);
            this.cityLayout = (LinearLayout) this.dialogView.findViewById(R.id.llFiltroCidade);
            this.globalLayout = (LinearLayout) this.dialogView.findViewById(R.id.llFiltroEmpresasGlobal);
            this.radiusLayout = (LinearLayout) this.dialogView.findViewById(R.id.llFiltroRaio);

            // 80 km, sector 0 and state index 0 are the defaults the listeners compare against
            // before hiding the clear button.
            radius = 80;
            sectorIndex = 0;
            filterMode = 0;
            applied = false;

            // The bar runs from 0 to 200, so radius stays in that range, in km as the label shows.
            this.radiusBar.setMax(200);
            // Position 0 of this list is treated as no sector by the sector listener.
            ArrayAdapter<SectorOption> adapter = new ArrayAdapter(this.context, R.layout.spn_item, new SectorList().getSectors());
            this.sectorSpinner.setAdapter(adapter);

            wordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // "%" is stripped as it is typed or pasted. setText re-enters this listener
                    // with the cleaned text, and the cursor goes to the end of that text.
                    if (charSequence.toString().contains("%")) {
                        wordInput.setText(charSequence.toString().replace("%", ""));
                        wordInput.setSelection(wordInput.getText().length());
                    }

                    // Any edit while the clear button is hidden shows it. Once it is shown, it is
                    // hidden again only when the text is empty and sector, radius and state are
                    // all back at their defaults. clearButton is set only in setupButtons(), after
                    // the dialog is first shown.
                    if (clearButton.getVisibility() == View.GONE) {
                        firstRun = false;
                        showClearButton();
                    }
                    else if (charSequence.toString().equals("") && sectorIndex == 0 && radius == 80 && stateIndex == 0) {
                        firstRun = true;
                        hideClearButton();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
            // setupStateSpinner also binds stateSpinner, which refreshViews() needs.
            setupRadiusBar();
            setupSectorSpinner();
            setupStateSpinner();
        }

        private void setupStateSpinner() {
            EstadoRepository estadoRepository = new EstadoRepository();

            this.stateSpinner = (Spinner) this.dialogView.findViewById(R.id.spnFiltroEstadoEmp);

            // The same list backs the adapter and the drop-down rows, so list positions match
            // spinner positions.
            final ArrayList<Estado> estados = estadoRepository.getEstados();
            ArrayAdapter<Estado> stateAdapter = new ArrayAdapter<Estado>(this.context, android.R.layout.simple_spinner_item, estados) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Reuses the row Android passes back and inflates a fresh one only when there
                    // is none.
                    if(convertView == null)
                        convertView = empresasActivity.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);

                    String nome = estados.get(position).getNome();

                    TextView v = (TextView)convertView.findViewById(android.R.id.text1);
                    v.setText(nome);

                    // Converted on each draw so the padding scales with screen density; see dpToPx
                    // for a worked value.
                    int itemVertical = dpToPx(13);
                    int headerVertical = dpToPx(13);
                    int itemLeft = dpToPx(20);
                    int headerLeft = dpToPx(10);

                    // Group headers are bold; regular entries are indented
                    if(nome.equals("Estados") || nome.equals("Países")) {
                        v.setTypeface(null, Typeface.BOLD);
                        // A clickable row view takes the tap itself, so the spinner does not
                        // select a header; normal rows stay non-clickable and selectable.
                        v.setClickable(true);
                        v.setPadding(headerLeft, headerVertical, 0, headerVertical);
                    }else {
                        v.setTypeface(null, Typeface.NORMAL);
                        v.setClickable(false);
                        v.setPadding(itemLeft, itemVertical, 0, itemVertical);
                    }

                    return convertView;
                }
            };

            stateSpinner.setAdapter(stateAdapter);
            // Fires for the spinner's initial selection as well as for user choices, and again
            // when refreshViews() or Apagar sets a different position.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Estado state = (Estado) adapterView.getItemAtPosition(i);
                    stateId = state.getId();
                    stateIndex = i;

                    // An entry with any id other than -1 enables the city box and loads that
                    // state's cities; id -1 goes to the else branch, which disables it.
                    if (stateId != -1) {
                        cityInput.setEnabled(true);
                        cityInput.setHintTextColor(empresasActivity.getResources().getColor(R.color.cinza_preto));

                        // stateSelected is false until the first real state has been handled, and
                        // again after Apagar restores a saved city, so that selection keeps the
                        // city text. Each later change clears the city and its code and hides the
                        // radius row.
                        if (stateSelected) {
                            firstRun = false;
                            showClearButton();
                            cityInput.setText("");
                            cityCode = "";
                            radiusLayout.setVisibility(View.GONE);
                        }

                        stateSelected = true;
                        cityProvider = new CityCatalog();

                        stateName = state.getNome();
                        // Each selection builds a new catalog and adapter and swaps in a new text
                        // watcher for the one of the previous selection.
                        CityAdapter cityAdapter = new CityAdapter(context, R.layout.simple_dropdown_item_1line, cityProvider.filterByStates(stateId, -1));

                        cityInput.setAdapter(cityAdapter);
                        cityInput.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Touching the box sets the threshold to 1, so suggestions appear
                                // from the first typed character; returning false passes the touch
                                // on to the text view.
                                cityInput.setThreshold(1);
                                return false;
                            }
                        });
                        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                showClearButton();

                                // Only a picked suggestion sets cityCode and cityName; typed text
                                // alone leaves them as they were, and the radius row shows only
                                // once a city is picked.
                                Cidade cidade = (Cidade) adapterView.getItemAtPosition(i);
                                cityCode = String.valueOf(cidade.getId());
                                radiusLayout.setVisibility(View.VISIBLE);
                                cityName = cidade.getNome();
                            }
                        });
                        // Removing the previous watcher first keeps a single city watcher
                        // attached, however many times the state changes.
                        cityInput.removeTextChangedListener(cityWatcher);
                        cityWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Emptying the box drops the chosen city and hides the radius row,
                                // keeping the rule that the radius shows only with a chosen city.
                                if (charSequence.toString().equals("")) {
                                    cityCode = "";
                                    cityName = "";
                                    firstRun = false;

                                    showClearButton();
                                    radiusLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {}
                        };
                        cityInput.addTextChangedListener(cityWatcher);
                    }
                    else {
                        cityInput.setHintTextColor(empresasActivity.getResources().getColor(R.color.cinza_hint_disable));
                        cityInput.setEnabled(false);
                        radiusLayout.setVisibility(View.GONE);

                        // When the state goes back to none and everything else is at its default,
                        // the clear button is hidden and firstRun is set again.
                        if (wordInput.getText().toString().equals("") && sectorIndex == 0 && radius == 80 && stateIndex == 0) {
                            firstRun = true;
                            hideClearButton();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }

        // Converts a value in dp to pixels
        public int dpToPx(int dp) {
            Resources resources = empresasActivity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 13 dp gives
            // 19.5 + 0.5 = 20 px; at density 2.0 it gives 26.5, which truncates to 26.
            float px = dp * metrics.density + 0.5f;
            return (int) px;
        }

        private void setupSectorSpinner() {
            sectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SectorOption sector = (SectorOption) adapterView.getItemAtPosition(i);

                    // Position 0 means no sector, so code and name are emptied instead of being
                    // copied from the entry.
                    if (i == 0) {
                        sectorCode = "";
                        sectorName = "";
                    }
                    else {
                        sectorCode = sector.getCode();
                        sectorName = sector.getName();
                    }

                    sectorIndex = i;

                    // Picking a sector shows the clear button; going back to position 0 does not
                    // hide it.
                    if (i != 0) {
                        showClearButton();
                        firstRun = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }

        private void setupRadiusBar() {
            radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The label follows each change, so progress 120 reads "RAIO ( ATÉ 120KM )";
                    // setProgress from refreshViews() triggers this too.
                    radius = i;
                    radiusText.setText("RAIO ( ATÉ " + String.valueOf(radius) + "KM )");

                    // Any value other than 80 shows the clear button; moving back to 80 leaves it
                    // visible.
                    if (radius != 80) {
                        showClearButton();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        /**
         * Pushes the stored radius, sector and state positions back into the widgets so a reopened
         * dialog shows the last filter. It then restores the saved city when there is one.
         */
        public void refreshViews() {
            radiusBar.setProgress(radius);
            sectorSpinner.setSelection(sectorIndex);
            stateSpinner.setSelection(stateIndex);

            if (filterMode == 0) {
                int state = 0;
                String city = "";

                if (!savedCityName.equals("")) {
                    // A saved name with a state part looks like "city/state"
                    String[] stateCity = savedCityName.split("/");

                    // "Santos/SP" splits into "Santos" and "SP". The second part goes through
                    // findNomeBySigla, and EstadoRepository.getPosition turns the result into the
                    // spinner position.
                    if (stateCity.length > 1) {
                        EstadoNomeProvider nomeProvider = new EstadoNomeProvider();

                        String estado = nomeProvider.findNomeBySigla(stateCity[1]);
                        state = new EstadoRepository().getPosition(estado);
                        city = stateCity[0];
                        stateName = estado;
                        // The code is taken from the saved one so the restored name and code stay
                        // paired.
                        cityCode = savedCityCode;

                        // The state's id is kept as savedStateId, which the clear button later
                        // assigns back to stateId.
                        savedStateId = new EstadoRepository().getEstados().get(state).getId();
                    }
                    else {
                        // Without a "/" the whole saved text is the city name, and the state
                        // spinner keeps its current position.
                        city = savedCityName;
                        state = stateIndex;
                    }

                    stateSpinner.setSelection(state);
                    cityInput.setText(city);
                    cityInput.setSelection(cityInput.getText().length());
                    // A saved city counts as a chosen city, so the radius row is shown.
                    radiusLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // With no saved city, the box is emptied.
                    cityInput.setText("");
                }
            }

            // Also set directly, because setProgress does not call the listener when the value is
            // unchanged.
            radiusText.setText("RAIO ( ATÉ " + String.valueOf(radius) + "KM )");
        }

        /**
         * Must run after dialog.show(), since AlertDialog.getButton returns the buttons only once
         * the dialog has been created by showing it. Listeners set on the button views replace the
         * builder's handlers, so the dialog closes only where these call dismiss().
         */
        public void setupButtons() {
            // The clear listener is attached once; the Filtrar listener below is set again on
            // every show.
            if (clearButton == null) {
                clearButton = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Apagar resets every filter field to its default and empties the word.
                        radius = 80;
                        sectorIndex = 0;
                        sectorCode = "";
                        cityCode = "";
                        stateId = -1;
                        cityName = "";
                        sectorName = "";
                        stateName = "";
                        filterMode = 0;
                        applied = false;

                        wordInput.setText("");

                        // The state position is kept when a saved state exists, so refreshViews()
                        // reselects it; otherwise it goes back to 0.
                        if (savedStateId == -1)
                            stateIndex = 0;

                        // Without a complete saved city the city box is disabled. With one, the
                        // saved city and state come back and stateSelected is reset so the
                        // reselected state keeps the city text. The activity then reloads with
                        // that base filter before the dialog closes.
                        if (savedCityCode.equals("") || savedCityName.equals("")) {
                            cityInput.setHintTextColor(empresasActivity.getResources().getColor(R.color.cinza_hint_disable));
                            cityInput.setEnabled(false);
                        }
                        else {
                            stateSelected = false;
                            stateId = savedStateId;
                            cityCode = savedCityCode;
                            cityName = savedCityName;

                            empresasActivity.reload();
                            dialog.dismiss();
                        }

                        // Runs in both branches to redraw the widgets from the reset fields;
                        // firstRun makes the next show hide the clear button.
                        refreshViews();
                        firstRun = true;
                    }
                });
            }

            // Filtrar hides the keyboard and accepts the filter only if a state, a word or a
            // sector is set. A city or radius cannot be set without a state.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wordInput != null) {
                        InputMethodManager imm = (InputMethodManager) empresasActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
                    }

                    // For example, an empty word with sector 0 and state -1 shows the warning, and
                    // the filter dialog stays open.
                    if (stateId != -1 || !wordInput.getText().toString().equals("") || sectorIndex != 0) {
                        applied = true;
                        // applied is set before reload(), so isApplied() already returns true
                        // while the activity reloads.
                        dialog.dismiss();
                        empresasActivity.reload();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Aviso");
                        builder.setMessage("Digite uma palavra, estado ou setor.");
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                    }
                }
            });
        }

        /**
         * clearButton is null until setupButtons() has run, so calls from listeners before the
         * first show do nothing.
         */
        private void showClearButton() {
            if (clearButton != null)
                clearButton.setVisibility(View.VISIBLE);
        }

        private void hideClearButton() {
            if (clearButton != null)
                clearButton.setVisibility(View.GONE);
        }

        /**
         * Must be called before build() and show(), since several handlers and dpToPx read this
         * reference.
         */
        public void setActivity(Empresas empresas) {
            this.empresasActivity = empresas;
        }

        public String getCityCode() {
            return cityCode;
        }

        /**
         * Returns "-1" when no state is chosen.
         */
        public String getStateId() {
            return String.valueOf(this.stateId);
        }

        public String getSectorCode() {
            return sectorCode;
        }

        public String getRadius() {
            return String.valueOf(radius);
        }

        public String getWord() {
            return this.wordInput.getText().toString();
        }

        public String getStateName() { return stateName; }

        /**
         * Sets the current and the saved code together, so Apagar can return to this value.
         */
        public void setCityCode(String cityCode) { this.cityCode = this.savedCityCode = cityCode; }

        public void setSectorCode(String sectorCode) { this.sectorCode = sectorCode; }

        public String getSectorName() { return sectorName; }

        /**
         * Throws NumberFormatException for text that is not a whole number; refreshViews() later
         * moves the bar to this value, which the seek bar caps at 200.
         */
        public void setRadius(String radius) { this.radius = Integer.parseInt(radius); }

        /**
         * Same pairing as setCityCode; refreshViews() needs the form "name/state" to restore the
         * state as well.
         */
        public void setCityName(String cityName) { this.cityName = this.savedCityName = cityName; }

        /**
         * Turns "Santos - SP" into "Santos/SP", the form refreshViews() splits on.
         */
        public String getFormattedCityName() { return  this.cityName.replace(" - ", "/"); }

        public boolean isApplied() { return applied; }

        /**
         * Each show refreshes the widgets, opens the dialog, attaches the key and button handlers,
         * and hides the clear button on the first show and after Apagar.
         */
        public void show() {
            this.cityInput.setFocusable(false);
            this.cityInput.setFocusableInTouchMode(true);

            // Without a city, tapping outside does not close the dialog, so it ends only through
            // its buttons or Back, and both check whether the activity must finish.
            if (cityCode.equals("") && cityName.equals(""))
                dialog.setCanceledOnTouchOutside(false);

            refreshViews();
            dialog.show();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (cityCode.equals("") && cityName.equals("")) {
                            if (empresasActivity.getCount() == 0) {
                                empresasActivity.finish();
                                dialog.dismiss();
                            }
                        }
                    }
                    // Returning false leaves Back to the dialog's normal handling, which closes
                    // it.
                    return false;
                }
            });

            setupButtons();

            // Hides the clear button while nothing is set yet; firstRun then turns false so later
            // shows keep the button's current state.
            if (firstRun) {
                hideClearButton();
                firstRun = false;
            }
        }
    }
}
