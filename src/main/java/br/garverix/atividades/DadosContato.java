/*
 * Builds one phone card at start and up to three in all, each with its own country dialog, type
 * and operator spinners and masked number field. A FormHolder per card is kept in a list in screen
 * order. Spinner choices become numeric ids stored in the holder, and the country's dialling code
 * goes into its valor. Saving checks the list with AppUtils.validatePhones, joins each holder into
 * a "phoneN" query piece and runs ContactUpdateTask. showResult then either stores the first
 * number and closes, or offers a retry.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.SpinnerPaisAdapter;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.FormHolder;
import br.garverix.configuracoes.Mascaras;
import br.garverix.construtores.SpinnerPais;
import br.garverix.dialogs.MessageDialog;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.ContactUpdateTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Contact data: up to three phones, each card as in Cadastro's contact step (country and DDI,
 * type, operator for Brazilian mobiles, masked number), checked with AppUtils.validatePhones and
 * sent with ContactUpdateTask in the same "phoneN" form Cadastro sends.
 */
public class DadosContato extends AppCompatActivity {

    /**
     * "1" turns off the phone checks of Mascaras (a vehicle linked to a company).
     */
    public static String vinculoEmpresa;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scrollDadosContato)
    NestedScrollView scrollDadosContato;

    private String token;
    private String pais;
    /**
     * Only cards still on screen are in it; a deleted card's holder is removed, and each holder's
     * index in this list is the N of "phoneN" when saving.
     */
    private ArrayList<FormHolder> telefones = new ArrayList<FormHolder>(3);
    private ProgressDialog progressDialog;

    private static final String[] TIPOS = {"Selecione um tipo", "Celular", "Whatsapp", "Fixo"};
    /**
     * Parallel to TIPOS: the spinner position picks the id, so "Celular" at 1 gives 2, "Fixo" at 3
     * gives 4, and the placeholder gives 0.
     */
    private static final int[] TIPO_IDS = {0, 2, 3, 4};
    private static final String[] OPERADORAS = {"Selecione uma operadora", "Claro", "Vivo", "Tim", "Oi", "Outra"};
    /**
     * Parallel to OPERADORAS: position 1 ("Claro") gives 2, and the placeholder gives 1.
     */
    private static final int[] OPERADORA_IDS = {1, 2, 3, 4, 5, 6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dados_contato);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        token = getIntent().getStringExtra("token");
        if (token == null) {
            // Intent extras win; the stored preference is used only when the extra is missing.
            token = new PreferenceStore(this).getValue("token");
        }
        pais = getIntent().getStringExtra("pais");
        if (pais == null) {
            pais = new PreferenceStore(this).getValue("pais");
        }
        // Normalised to a country name: "brasileiro" becomes "Brasil" and any other value
        // "Argentina", which then picks the default flag and code of each new card.
        pais = pais.equals("brasileiro") ? "Brasil" : "Argentina";

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Salvando telefones...");
        // Not cancelable, so the user cannot dismiss it while the save runs.
        progressDialog.setCancelable(false);

        findViewById(R.id.addTelefone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add row is hidden at three cards, and this check also stops a fourth.
                if (telefones.size() < 3) {
                    adicionarTelefone();
                }
            }
        });

        findViewById(R.id.btnSalvarContato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // The first card is added here; only cards added when the list already has one or more
        // entries get their delete button made visible.
        adicionarTelefone();
    }

    private ArrayAdapter<String> spinnerAdapter(String[] items) {
        // Placeholder entries sit at position 0 of each array, so a fresh spinner selects them.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Inflated without a parent and added to llTelefones at the end, after its holder is in the
     * list and its title, default country and buttons are set.
     */
    public void adicionarTelefone() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_telefones, null);
        LinearLayout ll = (LinearLayout) findViewById(R.id.llTelefones);
        final Spinner spOperadora = (Spinner) view.findViewById(R.id.spOperadora);
        final Spinner spTipo = (Spinner) view.findViewById(R.id.spTipo);
        final EditText campoCelular = (EditText) view.findViewById(R.id.editCadastroCelular);
        final ImageView btnDeletaTelefone = (ImageView) view.findViewById(R.id.btn_deleta_telefone);
        final CardView cardTelefone = (CardView) view.findViewById(R.id.llTelefoneInfltater);
        final LinearLayout llOperadora = (LinearLayout) view.findViewById(R.id.llOperadora);
        final LinearLayout llDDD = (LinearLayout) view.findViewById(R.id.llDDD);
        final TextView tituloNumero = (TextView) view.findViewById(R.id.tituloNumero);
        final TextView tvInvisibleTipo = (TextView) view.findViewById(R.id.tvInvisibleTipoTelefone);
        final TextView tvInvisibleOperadora = (TextView) view.findViewById(R.id.tvInvisibleOperadoraTelefone);
        final TextView errorPhone = (TextView) view.findViewById(R.id.errorPhoneNumber);
        final ImageView ivBandeira = (ImageView) view.findViewById(R.id.ivBandeira);
        final TextView tvDdd = (TextView) view.findViewById(R.id.tvDDD);

        // The tag holds the card's country name; the type listener compares it with "Brasil", and
        // a country change replaces it.
        campoCelular.setTag(pais);
        campoCelular.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskTelefone, campoCelular, errorPhone, this));

        // Country of the phone, as in Cadastro: changing it clears the number and the type.
        View viewPais = LayoutInflater.from(this).inflate(R.layout.dialog_pais, null);
        AlertDialog.Builder builderPais = new AlertDialog.Builder(this);
        builderPais.setView(viewPais);
        builderPais.setTitle("País");
        builderPais.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Each card gets its own dialog and country spinner, so countries are chosen per phone.
        final AlertDialog dialogSeletorPais = builderPais.create();
        final Spinner spPais = (Spinner) viewPais.findViewById(R.id.spPais);
        // Position 0 of this list is not a country and is ignored by the listener below.
        final ArrayList<SpinnerPais> paises = SpinnerPais.getPhoneList();
        spPais.setAdapter(new SpinnerPaisAdapter(this, R.layout.spinner_layout_pais, R.id.tvNomePais, paises));

        final FormHolder holder = new FormHolder(llOperadora, cardTelefone, spTipo,
                spOperadora, campoCelular, btnDeletaTelefone, tvInvisibleTipo, tvInvisibleOperadora, errorPhone, spPais);

        spPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A spinner reports its initial position 0 once laid out, so skipping 0 keeps that
                // first callback from clearing the number; real choices start at 1.
                if (position > 0) {
                    String selectedPais = paises.get(position).getText();
                    // The typed field is capped at 15 characters for Brasil and 18 for any other
                    // country.
                    int tamanho = selectedPais.equals("Brasil") ? 15 : 18;
                    // Cleared first so a number typed for the previous country is not kept under
                    // the new cap.
                    campoCelular.setText("");
                    campoCelular.requestFocus();
                    campoCelular.setFilters(new InputFilter[] {new InputFilter.LengthFilter(tamanho)});
                    Picasso.with(DadosContato.this).load(paises.get(position).getImageId()).into(ivBandeira);
                    tvDdd.setText(paises.get(position).getDDD());
                    // Resetting to the placeholder type fires the type listener when a type was
                    // chosen, hiding the operator row and storing id 0.
                    spTipo.setSelection(0);
                    campoCelular.setTag(selectedPais);
                    // The holder's valor carries the dialling code, sent as the last field of the
                    // phone.
                    holder.setValor(paises.get(position).getDDD());
                    dialogSeletorPais.dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        llDDD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSeletorPais.show();
            }
        });

        spOperadora.setAdapter(spinnerAdapter(OPERADORAS));
        spOperadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                tvInvisibleOperadora.setError(null);
                // setPosition stores the operator id, not the spinner position: "Vivo" at 2 stores
                // 3.
                holder.setPosition(OPERADORA_IDS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spTipo.setAdapter(spinnerAdapter(TIPOS));
        spTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                tvInvisibleTipo.setError(null);
                // The operator row is shown only for Brazilian mobiles.
                if (position == 1 && campoCelular.getTag().equals("Brasil")) {
                    llOperadora.setVisibility(View.VISIBLE);
                } else {
                    llOperadora.setVisibility(View.GONE);
                }
                // setQuantity stores the type id from TIPO_IDS; the operator id already stored is
                // kept even when its row is hidden.
                holder.setQuantity(TIPO_IDS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnDeletaTelefone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete hides the card, leaving its view in the layout, drops its holder so
                // saving skips it, and shows the add row again; the titles of the remaining cards
                // are not renumbered.
                holder.getCardView().setVisibility(View.GONE);
                telefones.remove(holder);
                findViewById(R.id.llTelefoneAdd).setVisibility(View.VISIBLE);
            }
        });

        telefones.add(holder);
        // Titled by the list size after adding, so the first card is "Telefone 1"; after a delete,
        // a new card may repeat an existing number.
        tituloNumero.setText("Telefone " + telefones.size());

        // The default flag and code follow the screen's country until a choice is made in the
        // card's dialog.
        if (pais.equals("Brasil")) {
            Picasso.with(this).load(R.drawable.bra).into(ivBandeira);
            tvDdd.setText("+55");
            holder.setValor("+55");
        } else {
            Picasso.with(this).load(R.drawable.arg).into(ivBandeira);
            tvDdd.setText("+54");
            holder.setValor("+54");
        }

        // A third card hides the add row.
        if (telefones.size() > 2) {
            findViewById(R.id.llTelefoneAdd).setVisibility(View.GONE);
        }
        if (telefones.size() > 1) {
            btnDeletaTelefone.setVisibility(View.VISIBLE);
        }
        ll.addView(view);
    }

    public void saveData() {
        // Nothing is sent unless AppUtils.validatePhones accepts the list.
        if (!AppUtils.validatePhones(telefones)) {
            return;
        }

        try {
            String telefonesString = "";
            for (int i = 0; i < telefones.size(); i++) {
                // Example: number "(11) 91234-5678", type Celular (2), Claro (2) and code "+55"
                // give "&phone0=%2811%29+91234-5678frt2frt2frt%2B55"; the number and code are
                // URL-encoded, the ids are not.
                telefonesString += "&" + "phone" + i + "=";
                telefonesString += URLEncoder.encode(telefones.get(i).getCampoTexto().getText().toString(), "utf-8");
                telefonesString += "frt";
                telefonesString += telefones.get(i).getQuantity();
                telefonesString += "frt";
                telefonesString += telefones.get(i).getPosition();
                telefonesString += "frt";
                telefonesString += URLEncoder.encode(telefones.get(i).getValor(), "utf-8");
            }

            // The token and the joined phones are the task's two arguments; the string already
            // begins with "&".
            new ContactUpdateTask(this, progressDialog).execute(token, telefonesString);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Status "1": saved, the first phone becomes the "phone" preference and "Ok" closes the
     * screen. Anything else shows the message with a retry.
     */
    public void showResult(String status, String mensagem) {
        // The status is trimmed before the compare, so "1 " also counts as success; null or any
        // other value goes to the retry branch.
        if (status != null && status.trim().equals("1")) {
            // The first card still in the list, index 0, becomes the stored "phone" preference.
            new PreferenceStore(this).putValue("phone", telefones.get(0).getCampoTexto().getText().toString());

            MessageDialog md = new MessageDialog(this, "Telefones salvos", mensagem);
            md.createBuilder();
            md.getBuilder().setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            md.show();
            md.setCancelable(false);
        } else {
            if (mensagem == null || mensagem.trim().equals("")) {
                // An empty or blank message is replaced by a default text.
                mensagem = "Não conseguimos salvar seus telefones.";
            }
            MessageDialog md = new MessageDialog(this, "Aviso", mensagem);
            md.createBuilder();
            md.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry runs saveData again, validation included.
                    saveData();
                }
            });
            // A null listener just closes the dialog and keeps the form as it is.
            md.getBuilder().setNegativeButton("Cancelar", null);
            md.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the save item of the shared main menu is shown; it saves like the button does.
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
        // Closing a showing dialog before super.onDestroy keeps it from outliving the window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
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
}
