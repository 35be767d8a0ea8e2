/*
 * Loads the driver's vehicle, lets it be edited through list pickers and switches, and sends the
 * changes back. onCreate wires the pickers, reads the brand list and starts the load. showVehicle
 * fills the form and turns the stored codes into display names. onStart keeps the body-type list
 * in sync from Firebase and looks up the body name again each time that list changes. Picker
 * choices come back through onListItemChosen, which keeps the codes that saveData sends after
 * validateForm passes. showSuccess and showError present the outcome, and showError can retry
 * either the load or the save.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.RemoteConfigLoader;
import br.garverix.construtores.Marca;
import br.garverix.construtores.Veiculo;
import br.garverix.dialogs.ListPickerDialog;
import br.garverix.dialogs.MessageDialog;
import br.garverix.modelos.Rastreador;
import br.garverix.options.AnoVeiculo;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.VehicleDataTask;
import br.garverix.tasks.VehicleUpdateTask;
import br.garverix.modelos.Carroceria;
import br.garverix.modelos.TipoVeiculo;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Vehicle data: loaded with VehicleDataTask, edited with the same lists as Cadastro (vehicle
 * types, body types from the Firebase "dados/carrocerias", trackers, years) and the brand list of
 * data/marca.json, saved with VehicleUpdateTask.
 */
public class DadosVeiculo extends AppCompatActivity {

    /**
     * Session token passed first to VehicleUpdateTask; it comes from the intent, or from the
     * stored preferences when the intent has none.
     */
    private String token;
    private TextView placaText;
    private EditText tipoVeiculoInput;
    private EditText carroceriaInput;
    private EditText rastreadorInput;
    private EditText marcaInput;
    private EditText anoInput;
    private EditText anttInput;
    private EditText cnhInput;
    private EditText modeloInput;
    private SwitchCompat seguroSwitch;
    private SwitchCompat permissionadoSwitch;
    private SwitchCompat filtroFretesSwitch;

    /**
     * Codes of the current choices, held as strings. They start empty, are set by showVehicle and
     * onListItemChosen, and are sent as they are on save.
     */
    private String tipoVeiculoId = "";
    private String carroceriaId = "";
    private String rastreadorId = "";
    private String marcaId = "";
    private String ano = "";

    /**
     * Body types from Firebase. The list is empty until the first onDataChange, is rebuilt on each
     * change, and is read by position in onListItemChosen.
     */
    private ArrayList<Carroceria> carrocerias = new ArrayList<Carroceria>();
    /**
     * Brands in file order; the Marca picker lists their titles in this same order, so a picked
     * position indexes this list.
     */
    private ArrayList<Marca> marcas;
    private DatabaseReference dbReference;
    /**
     * Kept so onStop can remove the exact listener that onStart added.
     */
    private ValueEventListener carroceriasListener;
    private ProgressDialog loadDialog;
    private ProgressDialog saveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dados_veiculo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        token = getIntent().getStringExtra("token");
        if (token == null) {
            token = new PreferenceStore(this).getValue("token");
        }

        placaText = (TextView) findViewById(R.id.tvPlaca);
        tipoVeiculoInput = (EditText) findViewById(R.id.etTipoVeiculo);
        carroceriaInput = (EditText) findViewById(R.id.etCarroceria);
        rastreadorInput = (EditText) findViewById(R.id.etRastreador);
        marcaInput = (EditText) findViewById(R.id.etMarca);
        anoInput = (EditText) findViewById(R.id.etAno);
        anttInput = (EditText) findViewById(R.id.etAntt);
        cnhInput = (EditText) findViewById(R.id.etCnh);
        modeloInput = (EditText) findViewById(R.id.etModelo);
        seguroSwitch = (SwitchCompat) findViewById(R.id.swSeguro);
        permissionadoSwitch = (SwitchCompat) findViewById(R.id.swPermissionado);
        filtroFretesSwitch = (SwitchCompat) findViewById(R.id.swFiltroFretes);

        // The loader's list is cast unchecked to Marca. marcas must be set here, before the brand
        // lookups in showVehicle and the brand picker use it.
        marcas = (ArrayList<Marca>) new RemoteConfigLoader(this).load("data/marca.json", false).getList(Marca.class);

        tipoVeiculoInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog dialog = new ListPickerDialog(DadosVeiculo.this);
                // Each picker's title is the key onListItemChosen uses to find the field a choice
                // belongs to, so these strings must match the ones there.
                dialog.showVehicleTypeList("Tipo de Veículo", new TipoVeiculo().listar());
                dialog.show();
            }
        });

        carroceriaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog dialog = new ListPickerDialog(DadosVeiculo.this);
                // Shows whatever carrocerias holds at that moment; before Firebase has answered,
                // the list is empty.
                dialog.showStatusList("Carroceria", carrocerias);
                dialog.show();
            }
        });

        rastreadorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog dialog = new ListPickerDialog(DadosVeiculo.this);
                dialog.showListDialog("Rastreador", new Rastreador().listar());
                dialog.show();
            }
        });

        marcaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Titles are built in marcas order, so the picked position maps straight back into
                // marcas.
                ArrayList<String> titulos = new ArrayList<String>();
                for (Marca marca : marcas) {
                    titulos.add(marca.getTitulo());
                }
                ListPickerDialog dialog = new ListPickerDialog(DadosVeiculo.this);
                dialog.showListDialog("Marca", titulos);
                dialog.show();
            }
        });

        anoInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog dialog = new ListPickerDialog(DadosVeiculo.this);
                // The year text itself is stored as ano; there is no separate code.
                dialog.showListDialog("Ano", new AnoVeiculo().getAnos());
                dialog.show();
            }
        });

        findViewById(R.id.btnSalvarVeiculo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // Two non-cancelable dialogs: loadDialog for VehicleDataTask and saveDialog for
        // VehicleUpdateTask. Back cannot dismiss either while a task runs.
        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage("Carregando dados do veículo...");
        loadDialog.setCancelable(false);

        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage("Salvando dados do veículo...");
        saveDialog.setCancelable(false);

        // Set before loadData and before onStart, which runs after onCreate and attaches the
        // body-type listener to its carrocerias child.
        dbReference = FirebaseDatabase.getInstance().getReference("dados");

        loadData();
    }

    private void loadData() {
        // Also run again by showError's retry button when the origin is "loadData".
        new VehicleDataTask(this, loadDialog).execute();
    }

    private void dismissLoadDialog() {
        // VehicleDataTask shows this dialog and leaves it open.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Each coded field first shows the raw code, which is then replaced by the matching name, so a
     * code with no match stays visible as it is. Example: body type "7" shows "7" until
     * carrocerias holds an entry with codigo "7". The loops do not stop at a match, so the last
     * match wins.
     */
    public void showVehicle(Veiculo veiculo) {
        dismissLoadDialog();

        placaText.setText(veiculo.getPlaca());

        // The vehicle's type is compared with each TipoVeiculo id as text; for example, id 3
        // matches "3".
        tipoVeiculoId = veiculo.getTipo();
        tipoVeiculoInput.setText(tipoVeiculoId);
        for (TipoVeiculo tipo : new TipoVeiculo().listar()) {
            if (String.valueOf(tipo.getId()).equals(tipoVeiculoId)) {
                tipoVeiculoInput.setText(tipo.getNome());
            }
        }

        carroceriaId = veiculo.getCarroceria();
        carroceriaInput.setText(carroceriaId);
        // If Firebase has not delivered the body types yet, this finds nothing; onDataChange calls
        // it again later to fill in the name.
        showCarroceriaName();

        rastreadorId = veiculo.getRastreador();
        rastreadorInput.setText(rastreadorId);
        for (Rastreador rastreador : new Rastreador().listar()) {
            if (String.valueOf(rastreador.getId()).equals(rastreadorId)) {
                rastreadorInput.setText(rastreador.toString());
            }
        }

        marcaId = veiculo.getMarca();
        marcaInput.setText(marcaId);
        for (Marca marca : marcas) {
            if (marca.getCodmarca().equals(marcaId)) {
                marcaInput.setText(marca.getTitulo());
            }
        }

        ano = veiculo.getAno();
        anoInput.setText(ano);
        anttInput.setText(veiculo.getAntt());
        cnhInput.setText(veiculo.getCnh());
        modeloInput.setText(veiculo.getModelo());
        // Only the exact string "1" turns a switch on; null, "0" or any other value leaves it off.
        seguroSwitch.setChecked("1".equals(veiculo.getSeguro()));
        permissionadoSwitch.setChecked("1".equals(veiculo.getPermissionado()));
    }

    /**
     * Replaces the text only when an entry's code equals carroceriaId; with no match, the field
     * keeps what it had.
     */
    private void showCarroceriaName() {
        for (Carroceria carroceria : carrocerias) {
            if (carroceria.getCodigo().equals(carroceriaId)) {
                carroceriaInput.setText(carroceria.getNome());
            }
        }
    }

    /**
     * Called back by ListPickerDialog with the position in the list it was given.
     */
    public void onListItemChosen(int position, String item, String title) {
        // The position is looked up in a list built the same way as the one the dialog showed.
        // TipoVeiculo and Rastreador lists are built fresh, while carrocerias and marcas are used
        // as currently held. An unknown title changes nothing.
        if (title.equals("Tipo de Veículo")) {
            tipoVeiculoId = String.valueOf(new TipoVeiculo().listar().get(position).getId());
            tipoVeiculoInput.setText(item);
            tipoVeiculoInput.setError(null);
        } else if (title.equals("Carroceria")) {
            carroceriaId = carrocerias.get(position).getCodigo();
            carroceriaInput.setText(item);
            carroceriaInput.setError(null);
        } else if (title.equals("Rastreador")) {
            rastreadorId = String.valueOf(new Rastreador().listar().get(position).getId());
            rastreadorInput.setText(item);
            rastreadorInput.setError(null);
        } else if (title.equals("Marca")) {
            marcaId = marcas.get(position).getCodmarca();
            marcaInput.setText(item);
            marcaInput.setError(null);
        } else if (title.equals("Ano")) {
            ano = item;
            anoInput.setText(item);
            anoInput.setError(null);
        }
    }

    /**
     * Only vehicle type and body type are required; null, empty and "-1" all count as unselected.
     * Type is checked first, and only one error is shown at a time.
     */
    public boolean validateForm() {
        boolean valid = false;

        if (tipoVeiculoId == null || tipoVeiculoId.equals("") || tipoVeiculoId.equals("-1")) {
            tipoVeiculoInput.setError(new ErrorMessage().errorText("Selecione um veículo"));
            tipoVeiculoInput.requestFocus();
        } else if (carroceriaId == null || carroceriaId.equals("") || carroceriaId.equals("-1")) {
            carroceriaInput.setError(new ErrorMessage().errorText("Selecione uma carroceria"));
            carroceriaInput.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * VehicleUpdateTask receives twelve strings in a fixed order. Null codes become empty strings,
     * and each switch becomes "1" or "0", the same form showVehicle reads for seguro and
     * permissionado.
     */
    public void saveData() {
        if (validateForm()) {
            new VehicleUpdateTask(this, saveDialog).execute(token,
                    tipoVeiculoId,
                    carroceriaId,
                    rastreadorId == null ? "" : rastreadorId,
                    marcaId == null ? "" : marcaId,
                    ano == null ? "" : ano,
                    anttInput.getText().toString().trim(),
                    cnhInput.getText().toString().trim(),
                    seguroSwitch.isChecked() ? "1" : "0",
                    modeloInput.getText().toString().trim(),
                    permissionadoSwitch.isChecked() ? "1" : "0",
                    filtroFretesSwitch.isChecked() ? "1" : "0");
        }
    }

    /**
     * Status "1" means saved and "Ok" closes the screen; any other status is an error.
     */
    public void showSuccess(String status, String msg) {
        // A null status or any trimmed value other than "1" goes to showError with origin
        // "saveData".
        if (status == null || !status.trim().equals("1")) {
            showError(msg, status, "saveData");
            return;
        }

        MessageDialog md = new MessageDialog(this, "Dados salvos", msg);
        md.createBuilder();
        md.getBuilder().setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        md.show();
        // Not cancelable, so Ok, which closes the screen, is the only way out.
        md.setCancelable(false);
    }

    /**
     * "Tentar novamente" repeats what failed: loading ("loadData") or saving ("saveData").
     * Cancelling a failed load closes the screen, since there is nothing to edit.
     */
    public void showError(String msg, String status, final String origin) {
        // The load dialog is closed first because a failed load leaves it open; when only a save
        // failed, the isShowing check skips it.
        dismissLoadDialog();

        MessageDialog md = new MessageDialog(this, "Aviso", msg);
        md.createBuilder();
        md.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any origin other than "loadData" retries the save, which runs validateForm again
                // first.
                if (origin.equals("loadData")) {
                    loadData();
                } else {
                    saveData();
                }
            }
        });
        md.getBuilder().setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A failed save keeps the screen and its edits; only a failed load closes it,
                // since there is then nothing to edit.
                if (origin.equals("loadData")) {
                    finish();
                }
            }
        });
        md.show();
        // Not cancelable, so one of the two buttons must be chosen.
        md.setCancelable(false);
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
    protected void onStart() {
        super.onStart();
        // The body types are kept up to date from Firebase, as in Cadastro.
        carroceriasListener = dbReference.child("carrocerias").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The list is cleared first, so each change rebuilds it instead of adding
                // duplicates. Each child needs both codcarroceria and nome, since their values are
                // converted with toString.
                carrocerias.clear();
                for (DataSnapshot data : snapshot.getChildren()) {
                    carrocerias.add(new Carroceria(
                            data.child("codcarroceria").getValue().toString(),
                            data.child("nome").getValue().toString()));
                }
                // Looks up the loaded body code in the new list, which fills in the name when the
                // vehicle arrived before the body types.
                showCarroceriaName();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Analytics tracking starts here and stops in onStop, paired with the screen's visible
        // lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener added in onStart, so no updates arrive while the screen is stopped
        // and a restart does not add a second listener.
        dbReference.child("carrocerias").removeEventListener(carroceriasListener);
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed if still showing, so neither outlives the activity's window.
        dismissLoadDialog();
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
        super.onDestroy();
    }
}
