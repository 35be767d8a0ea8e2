/*
 * Builds and runs the job-search filter dialog: a state spinner, a city autocomplete limited to
 * the chosen state, and a radius seek bar that appears only once a city is picked. Callers run
 * build(), then setupViews(), then show(), because setupViews() uses views that build() looks up.
 * The user's choices are kept in the fields cidadeId, stateId, stateName, locationName and
 * radiusValue. "Filtrar" hands them to a VagasTask through applyFilters(). "Apagar" restores the
 * defaults and asks the fragment to reload through resetFilters().
 */
package br.garverix.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.CityAdapter;
import br.garverix.curriculo.VagasAgregamentoFragment;
import br.garverix.watchers.CidadeTextWatcher;
import br.garverix.localizacao.Cidade;
import br.garverix.localizacao.CityCatalog;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.tasks.VagasTask;

import java.util.ArrayList;

public class FilterDialog2 {

    private Activity activity;
    private AutoCompleteTextView cidadeInput;
    private Context appContext;
    private CityCatalog locationDb;
    private LinearLayout raioLayout;
    private SeekBar raioSeekBar;
    private Spinner spEstadoVagas;
    private Button filterButton;
    private ProgressDialog loadingDialog;
    private VagasTask searchTask;
    private TextView progressText;
    private View dialogView;
    private VagasAgregamentoFragment callback;
    /**
     * Empty while no city is chosen. It becomes the city id as a string when a suggestion is
     * clicked, and any later edit of the city text empties it again.
     */
    private String cidadeId = "";
    private String locationName = "";
    private String stateName = "";
    /**
     * Set by resetFilters() and consumed by the next show().
     */
    private boolean pendingReset = false;
    /**
     * Search radius in km. It starts at 200, the seek bar's starting point, and follows the bar
     * within 0..400.
     */
    private int radiusValue = 200;
    /**
     * Stays 0 until the spinner reports its first selection. After that it holds the selected
     * entry's id, where -1 marks an entry that is not a real state.
     */
    private int stateId = 0;
    private AlertDialog dialog;
    private TextWatcher erroWatcher;
    private TextWatcher cidadeWatcher;

    public FilterDialog2(Activity activity, VagasAgregamentoFragment callback) {

        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        this.callback = callback;
        // Inflated once. Every findViewById in build(), setupViews() and setupCidadeInput()
        // searches this same view, so the widgets survive across repeated show() calls.
        dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_filtro_vagas, null);
    }

    public void build() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(dialogView);
        builder.setTitle("Filtro");

        builder.setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                applyFilters();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Left empty on purpose: show() replaces the button's own click listener with one that
        // calls resetFilters().
        builder.setNeutralButton("Apagar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog = builder.create();

        raioLayout = (LinearLayout) dialogView.findViewById(R.id.llRaio);
        raioSeekBar = (SeekBar) dialogView.findViewById(R.id.raioSeekBar);
        progressText = (TextView) dialogView.findViewById(R.id.progresTexto);

        // The progress is set while no change listener is attached yet, so the label keeps the
        // "Raio (200 Km)" wording until the bar first moves.
        raioSeekBar.setMax(400);
        progressText.setText("Raio (" + radiusValue + " Km)");
        raioSeekBar.setProgress(radiusValue);
    }

    public void applyFilters() {

        // The task gets the filter values when a real state is selected, or when a city is picked
        // and the radius is above 0. For example, stateId 25 with no city still takes this branch
        // and passes an empty city id.
        if ((radiusValue > 0 && !cidadeId.equals("")) || stateId != -1) {

            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("Carregando vagas");
            loadingDialog.setCanceledOnTouchOutside(false);

            searchTask = new VagasTask(FilterDialog2.this, loadingDialog, activity, callback);
            // Argument order is radius, city id, state id, city name, state name, all as strings.
            searchTask.execute(String.valueOf(radiusValue), cidadeId, String.valueOf(stateId), locationName, stateName);
        } else {

            // With no usable state or city, the task runs with no arguments.
            searchTask = new VagasTask(callback, loadingDialog);
            searchTask.execute();
        }
    }

    public void dismissLoading() {
        // Dismisses only a loading dialog that exists, is showing and still has a window. The
        // no-filter branch of applyFilters() never creates one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (loadingDialog.getWindow() != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public void setupViews() {

        // The radius row stays hidden until a city suggestion is clicked in setupCidadeInput().
        raioLayout.setVisibility(View.GONE);

        raioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue,
                                          boolean fromUser) {

                // Keeps the field in step with the bar, so applyFilters() reads the last position,
                // 0..400 km.
                radiusValue = progresValue;
                progressText.setText("Raio (até " + String.valueOf(radiusValue)
                        + "Km)");
            }
        });

        // The same list backs the adapter and the selection listener, so a spinner position
        // indexes straight into it.
        final ArrayList<Estado> estados = new EstadoRepository().getEstados();

        spEstadoVagas = (Spinner) dialogView.findViewById(R.id.spEstado);

        ArrayAdapter<Estado> adapterVagasEstado = new ArrayAdapter<Estado>(activity, R.layout.spn_item, estados) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // Reuses the recycled row when the spinner supplies one and inflates a new row
                // otherwise.
                if (convertView == null)
                    convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);

                String value = estados.get(position).toString();

                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                tv.setText(value);

                // Paddings are given in dp and converted, so headers get a 10 dp indent and states
                // a 20 dp indent, with 13 dp above and below each.
                int headerVertical = dpToPx(13);
                int itemVertical = dpToPx(13);

                int itemLeft = dpToPx(20);
                int headerLeft = dpToPx(10);

                // The entries "Estados" and "Países" are group headers, drawn bold and less
                // indented than the states under them.
                if (value.equals("Estados") || value.equals("Países")) {

                    tv.setTypeface(null, Typeface.BOLD);
                    // A clickable header row takes the touch itself, so the tap does not reach the
                    // spinner's selection. State rows stay non-clickable so the spinner receives
                    // their taps.
                    tv.setClickable(true);
                    tv.setPadding(headerLeft,headerVertical,0,headerVertical);
                } else {

                    tv.setTypeface(null, Typeface.NORMAL);
                    tv.setClickable(false);
                    tv.setPadding(itemLeft,itemVertical,0,itemVertical);
                }

                return convertView;
            }
        };

        spEstadoVagas.setAdapter(adapterVagasEstado);
        spEstadoVagas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The clear button shows while a real state (not an id of -1) is chosen.
                if (estados.get(position).getId() != -1) {
                    showFilterButton();
                } else {
                    hideFilterButton();
                }

                // Stored before setupCidadeInput(), which branches on stateId to enable or disable
                // the city field.
                stateId = estados.get(position).getId();
                stateName = estados.get(position).getNome();

                setupCidadeInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rounds to the nearest pixel. For example, 13 dp at density 1.5 gives 13 * 1.5 + 0.5 = 20.0,
     * so 20 px.
     */
    public int dpToPx(int dps) {

        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    private void showFilterButton() {

        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilterButton() {

        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
    }

    public void show() {

        // After a reset the clear button stays hidden until another state is selected
        if (pendingReset) {

            hideFilterButton();
            pendingReset = false;
        }

        dialog.show();

        // getButton() only returns the button after the dialog has been shown, so the lookup runs
        // once, on the first show().
        if (filterButton == null) {

            filterButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Setting the button's own listener means a click no longer dismisses the dialog by
            // default. resetFilters() dismisses it itself.
            filterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetFilters();
                }
            });

            hideFilterButton();
        }
    }

    public void resetFilters() {

        // Moving the bar fires its listener, which puts radiusValue back to 200 and relabels it
        // "Raio (até 200Km)".
        raioSeekBar.setProgress(200);
        // If the position changes, the spinner listener runs again, updating stateId and
        // rebuilding the city field through setupCidadeInput().
        spEstadoVagas.setSelection(0);
        cidadeInput.setText("");
        cidadeInput.setHint("Cidade");

        pendingReset = true;

        // Tells the fragment to drop its filter and then reload the jobs without it.
        callback.resetFiltro();
        callback.loadVagas();

        dialog.dismiss();
    }

    public void setupCidadeInput() {

        // This is the only place cidadeInput is assigned, so resetFilters() relies on the spinner
        // having reported a selection first.
        cidadeInput = (AutoCompleteTextView) dialogView.findViewById(R.id.editTextEstadoEmpresas);
        // Each call swaps in new text watchers for those of an earlier state selection.
        cidadeInput.removeTextChangedListener(erroWatcher);
        erroWatcher = new CidadeTextWatcher(activity, cidadeInput);
        cidadeInput.addTextChangedListener(erroWatcher);

        if (stateId != -1) {

            cidadeInput.clearFocus();
            // Clearing the text also triggers the city watcher from any earlier call, which drops
            // a previously picked city and hides the radius row.
            cidadeInput.setText("");
            cidadeInput.setHint("");

            cidadeId = "";
            cidadeInput.setEnabled(true);
            cidadeInput.requestFocus();

            locationDb = new CityCatalog();

            // Suggestions are drawn only from the cities that filterByStates returns for the
            // selected state id.
            CityAdapter cityAdapter = new CityAdapter(activity, br.garverix.R.layout.simple_dropdown_item_1line, locationDb.filterByStates(stateId, -1));

            cidadeInput.setAdapter(cityAdapter);
            cidadeInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // From the first touch on, suggestions appear after a single typed character.
                    cidadeInput.setThreshold(1);
                    return false;
                }
            });

            cidadeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                    Cidade cityData = (Cidade) adapterView.getItemAtPosition(position);
                    // Clicking a suggestion is the only step that sets cidadeId, so typed text
                    // alone never counts as a city.
                    cidadeId = cityData.getId() + "";
                    // stateId is overwritten with the city's own state id, so applyFilters() sends
                    // the state the city belongs to.
                    stateId = cityData.getEstadoId();
                    locationName = cityData.getNome();

                    View view = activity.getCurrentFocus();
                    if (view != null) {

                        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    cidadeInput.clearFocus();
                    // The radius only makes sense around a city, so its row is revealed here and
                    // hidden again by the watcher below.
                    raioLayout.setVisibility(View.VISIBLE);
                }
            });

            // The previous watcher is detached first, so repeated state changes leave one city
            // watcher rather than piling them up.
            cidadeInput.removeTextChangedListener(cidadeWatcher);
            cidadeWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Any edit after a pick invalidates that pick: the id and name are cleared and
                    // the radius row is hidden again.
                    cidadeId = "";
                    locationName = "";
                    raioLayout.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {}
            };
            cidadeInput.addTextChangedListener(cidadeWatcher);

        } else {

            // Without a real state, the city field is emptied, shows the "Cidade" hint and is
            // disabled, and cidadeId is reset to "".
            cidadeInput.clearFocus();
            cidadeInput.setText("");
            cidadeInput.setHint("Cidade");

            cidadeId = "";
            cidadeInput.setEnabled(false);
        }
    }
}
