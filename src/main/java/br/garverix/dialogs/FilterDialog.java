/*
 * Builds the freight filter dialog from saved filter values and turns the user's choices into a
 * new search. The destination spinner holds a flat list in which the "Regiões", "Estados" and
 * "Países" entries act as section headers; position helpers use them to find where an entry sits.
 * applyFilters reads every field and converts the destination into a region or state code. It then
 * saves the filter on Cargas and starts FretesTask with a loading dialog that dismiss() later
 * closes.
 */
package br.garverix.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.Cargas;
import br.garverix.configuracoes.AppUtils;
import br.garverix.localizacao.Destino;
import br.garverix.localizacao.DestinoProvider;
import br.garverix.localizacao.Estado;
import br.garverix.localizacao.EstadoRepository;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.FretesTask;

import java.util.ArrayList;

/**
 * Filter dialog for the freight list. The caller must run init(), then setupViews(), then show().
 * "Filtrar" stores the filter through Cargas.saveFilter/setFilterValues and runs the first page of
 * the new search with FretesTask, which closes this dialog's loading through dismiss().
 */
public class FilterDialog {

    private Cargas cargas;
    private View dialogView;
    private AlertDialog dialog;
    private ProgressDialog loadingDialog;

    private LinearLayout raioLayout;
    private SeekBar raioSeekBar;
    private TextView raioText;
    private Spinner destinoSpinner;
    private Spinner agenciamentoSpinner;
    private Spinner complementoSpinner;
    private Spinner precoSpinner;

    /**
     * Flat list from DestinoProvider; header rows are recognised by their exact names, not by a
     * flag.
     */
    private ArrayList<Destino> destinos;

    /**
     * "2" marks a check-in abroad, which hides the radius and resets to 400 km instead of 80.
     */
    private String checkinOrigem;
    private int raio;
    /**
     * Spinner positions restored from the saved filter and overwritten from the spinners in
     * applyFilters.
     */
    private int agencPosition;
    private int destinationPosition;
    private int priceFilter;
    private int complementFilter;

    public FilterDialog(Cargas cargas, String checkinOrigem, int raio, int agencPosition, int destinationPosition, int priceFilter, int complementFilter) {
        this.cargas = cargas;
        this.checkinOrigem = checkinOrigem;
        this.raio = raio;
        this.agencPosition = agencPosition;
        this.destinationPosition = destinationPosition;
        this.priceFilter = priceFilter;
        this.complementFilter = complementFilter;
    }

    /**
     * Inflates the view and creates the dialog; the "Apagar" button gets its handler in show(),
     * because an AlertDialog button only exists once the dialog has been shown.
     */
    public void init() {
        // Inflated without a parent, because the AlertDialog supplies the container.
        dialogView = LayoutInflater.from(cargas).inflate(R.layout.dialog_filtro_fretes, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(cargas);
        builder.setView(dialogView);
        builder.setTitle("Filtro");

        builder.setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyFilters();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The empty handler is needed for the neutral button to be created at all.
        builder.setNeutralButton("Apagar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog = builder.create();

        raioLayout = (LinearLayout) dialogView.findViewById(R.id.llRaioFretes);
        raioSeekBar = (SeekBar) dialogView.findViewById(R.id.sbRaioFretes);
        raioText = (TextView) dialogView.findViewById(R.id.tvRaioFretes);
        destinoSpinner = (Spinner) dialogView.findViewById(R.id.spDestinoFretes);
        agenciamentoSpinner = (Spinner) dialogView.findViewById(R.id.spAgenciamento);
        complementoSpinner = (Spinner) dialogView.findViewById(R.id.spComplemento);
        precoSpinner = (Spinner) dialogView.findViewById(R.id.spPreco);
    }

    public void setupViews() {

        // A check-in abroad ("2") always searches 400 km (Cargas forces it), so the radius is not
        // offered there.
        if ("2".equals(checkinOrigem)) {
            raioLayout.setVisibility(View.GONE);
        }

        raioSeekBar.setMax(400);
        raioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Also runs on programmatic setProgress calls, so clearing the filter updates raio
                // before applyFilters reads it.
                raio = progresValue;
                raioText.setText("Raio (até " + raio + " Km)");
            }
        });
        // setProgress does not call the listener when the value is unchanged (for example raio 0
        // on a fresh bar), so the label is also set directly.
        raioSeekBar.setProgress(raio);
        raioText.setText("Raio (até " + raio + " Km)");

        destinos = new DestinoProvider().getDestinos();
        ArrayAdapter<Destino> destinoAdapter = new ArrayAdapter<Destino>(cargas, R.layout.spn_item, destinos) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; the styling below is set in both branches so a reused header
                // row does not stay bold.
                if (convertView == null)
                    convertView = cargas.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);

                String value = destinos.get(position).getNome();

                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                tv.setText(value);

                // Section headers are bold and can't be picked (a clickable row eats the touch).
                if (isHeader(position)) {
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setClickable(true);
                    tv.setPadding(AppUtils.dpToPx(cargas, 10), AppUtils.dpToPx(cargas, 13), 0, AppUtils.dpToPx(cargas, 13));
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);
                    tv.setClickable(false);
                    tv.setPadding(AppUtils.dpToPx(cargas, 20), AppUtils.dpToPx(cargas, 13), 0, AppUtils.dpToPx(cargas, 13));
                }
                return convertView;
            }
        };
        destinoSpinner.setAdapter(destinoAdapter);
        // A saved position beyond the current list is ignored, and the spinner stays on its first
        // entry.
        if (destinationPosition < destinos.size()) {
            destinoSpinner.setSelection(destinationPosition);
        }

        agenciamentoSpinner.setAdapter(ArrayAdapter.createFromResource(cargas, R.array.c_filtro_agenciamento, R.layout.spn_item));
        agenciamentoSpinner.setSelection(agencPosition);

        complementoSpinner.setAdapter(ArrayAdapter.createFromResource(cargas, R.array.c_filtro_complemento, R.layout.spn_item));
        complementoSpinner.setSelection(complementFilter);

        precoSpinner.setAdapter(ArrayAdapter.createFromResource(cargas, R.array.c_filtro_preco, R.layout.spn_item));
        precoSpinner.setSelection(priceFilter);
    }

    public void show() {
        dialog.show();

        // Clearing puts every field back to its default and searches again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the radius to 400 when abroad and 80 otherwise. Unlike the positive
                // button, this overridden handler does not close the dialog itself; dismiss() does
                // that when the search ends.
                raioSeekBar.setProgress("2".equals(checkinOrigem) ? 400 : 80);
                destinoSpinner.setSelection(0);
                agenciamentoSpinner.setSelection(0);
                complementoSpinner.setSelection(0);
                precoSpinner.setSelection(0);
                applyFilters();
            }
        });
    }

    /**
     * Closes the loading and the filter dialog; FretesTask calls it when the search ends.
     */
    public void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getWindow() != null) {
            loadingDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void applyFilters() {
        destinationPosition = destinoSpinner.getSelectedItemPosition();
        agencPosition = agenciamentoSpinner.getSelectedItemPosition();
        complementFilter = complementoSpinner.getSelectedItemPosition();
        priceFilter = precoSpinner.getSelectedItemPosition();
        // Position 0 takes freights with and without agenciamento; 1 leaves those with it out.
        boolean agenciamento = agencPosition == 0;

        String regionCode = "-1";
        String stateCode = "-1";
        String destinationName = "";
        // The first entry and any header mean "no destination". The position is reset to 0 so a
        // header row is never saved as the choice.
        if (destinationPosition > 0 && !isHeader(destinationPosition)) {
            Destino destino = destinos.get(destinationPosition);
            destinationName = destino.getNome();
            String[] codes = destinationCodes(destino);
            regionCode = codes[0];
            stateCode = codes[1];
        } else {
            destinationPosition = 0;
        }

        // Built from the values just read, so the saved description always matches the stored
        // positions.
        String description = describe(destinationName, agencPosition, complementFilter, priceFilter);

        cargas.saveFilter(description, raio, destinationPosition, agencPosition, complementFilter, priceFilter, agenciamento, regionCode, stateCode);
        cargas.setFilterValues(raio, destinationPosition, agencPosition, complementFilter, priceFilter, agenciamento);

        // Not shown here; it is handed to FretesTask, and dismiss() closes it when the search
        // ends.
        loadingDialog = new ProgressDialog(cargas);
        loadingDialog.setMessage("Buscando fretes");
        loadingDialog.setCancelable(false);

        String token = new PreferenceStore(cargas.getApplicationContext()).getValue("token");

        // Same order as Cargas.requestFretes: token, offset, region, agenciamento, radius,
        // complemento, preco, state, checkinOrigem.
        new FretesTask(this, cargas, loadingDialog, false, description, 0).execute(token, "0", regionCode, String.valueOf(agenciamento), String.valueOf(raio), String.valueOf(complementFilter), String.valueOf(priceFilter), stateCode, checkinOrigem);
    }

    /**
     * {codRegiao, codEstado} for a destination. A region goes as its id, 1 Norte to 5 Sul in
     * DestinoProvider's order (FretesTask turns it into the region's UFs through
     * EstadoRepository.getUfsPorId); a state goes as its sigla and a country, which has none, as its
     * id.
     */
    private String[] destinationCodes(Destino destino) {
        int header = headerOf(destinationPosition);
        if (destinos.get(header).getNome().equals("Regiões")) {
            // The region code is the offset from its header. With "Regiões" at 0, the entry at 5
            // gives "5", and the state code stays "-1".
            return new String[]{String.valueOf(destinationPosition - header), "-1"};
        }
        for (Estado estado : new EstadoRepository().getEstados()) {
            // Skips the entry with id -1 and matches the state by its display name, so the names
            // from DestinoProvider and EstadoRepository must be identical.
            if (estado.getId() != -1 && estado.getNome().equals(destino.getNome())) {
                // An empty sigla marks a country, which is sent by its id instead.
                return new String[]{"-1", estado.getSigla().equals("") ? String.valueOf(estado.getId()) : estado.getSigla()};
            }
        }
        // A name with no matching entry searches with both codes at "-1", the same values as no
        // destination.
        return new String[]{"-1", "-1"};
    }

    private boolean isHeader(int position) {
        String nome = destinos.get(position).getNome();
        return nome.equals("Regiões") || nome.equals("Estados") || nome.equals("Países");
    }

    private int headerOf(int position) {
        // Scans upwards from the position to the nearest header; 0 is returned if none is found.
        for (int i = position; i >= 0; i--) {
            if (isHeader(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The text Cargas shows under its title, e.g. "Destino Sul, sem agenciamento, com preço".
     */
    private String describe(String destinationName, int agencPosition, int complementFilter, int priceFilter) {
        ArrayList<String> parts = new ArrayList<String>();
        if (!destinationName.equals("")) {
            parts.add("Destino " + destinationName);
        }
        if (agencPosition != 0) {
            parts.add(cargas.getResources().getStringArray(R.array.c_filtro_agenciamento)[agencPosition].toLowerCase());
        }
        if (complementFilter != 0) {
            parts.add(cargas.getResources().getStringArray(R.array.c_filtro_complemento)[complementFilter].toLowerCase());
        }
        if (priceFilter != 0) {
            parts.add(cargas.getResources().getStringArray(R.array.c_filtro_preco)[priceFilter].toLowerCase());
        }
        String description = "";
        for (String part : parts) {
            // Joins the parts with ", ": ["Destino Sul", "sem agenciamento"] gives "Destino Sul,
            // sem agenciamento".
            description += description.equals("") ? part : ", " + part;
        }
        if (!description.equals("")) {
            // Capitalises only the first character, which matters when the first part comes from a
            // lower-cased array item: "sem agenciamento" becomes "Sem agenciamento". With no parts
            // the result is "".
            description = description.substring(0, 1).toUpperCase() + description.substring(1);
        }
        return description;
    }
}
