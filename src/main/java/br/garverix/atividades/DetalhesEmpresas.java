/*
 * Shows one company's details fetched by CompanyDetailsTask. onCreate binds the views, reads the
 * two extras, builds a single progress dialog and calls loadCompany, which hands the user token
 * and company token to the task along with that dialog. showCompanyDetails fills the header and
 * rebuilds the contact block through addPhoneRow and addRow; these skip blank values and attach
 * dialer or browser actions. showErrorDialog offers another loadCompany run with the same dialog,
 * or leaving the screen, and onDestroy closes the dialog if it is still open.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.tasks.CompanyDetailsTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

/**
 * Details of one company opened from the Empresas list (extras "idEmpresa" = company token and
 * "token" = user token), loaded by CompanyDetailsTask. Phone rows open the dialer and the site
 * row opens the browser.
 */
public class DetalhesEmpresas extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView logoView;
    private TextView nomeView;
    private TextView setorView;
    private TextView cidadeView;
    private TextView enderecoView;
    private LinearLayout contatosLayout;
    private LinearLayout conteudoLayout;

    /**
     * Created once in onCreate and reused by every task run, including retries from
     * showErrorDialog; dismissProgress and onDestroy close it.
     */
    private ProgressDialog progressDialog;
    private String token;
    private String idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detalhes_empresa);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Empresa");
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        logoView = (ImageView) findViewById(R.id.ivEmpresaDetalhes);
        nomeView = (TextView) findViewById(R.id.tvEmpresaNome);
        setorView = (TextView) findViewById(R.id.tvEmpresaSetor);
        cidadeView = (TextView) findViewById(R.id.tvEmpresaCidade);
        enderecoView = (TextView) findViewById(R.id.tvEmpresaEndereco);
        contatosLayout = (LinearLayout) findViewById(R.id.llContatosEmpresa);
        conteudoLayout = (LinearLayout) findViewById(R.id.llDetalhesEmpresa);

        Intent intent = getIntent();
        // Missing extras come back as null and are handed to the task unchanged.
        idEmpresa = intent.getStringExtra("idEmpresa");
        token = intent.getStringExtra("token");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Carregando empresa...");

        // Runs on every creation and reads no saved state, so a recreated screen loads the company
        // again.
        loadCompany();
    }

    public void loadCompany() {
        // The task reads the user token first and the company token second.
        new CompanyDetailsTask(this, progressDialog).execute(token, idEmpresa);
    }

    public void showCompanyDetails(StringArgs company) {
        // The details block becomes visible only once a result is shown.
        conteudoLayout.setVisibility(View.VISIBLE);

        nomeView.setText(company.getEmpresa());
        setorView.setText(company.getSetor());
        // City and state are joined with a slash, so "Curitiba" and "PR" show as "Curitiba/PR".
        cidadeView.setText(company.getCidade() + "/" + company.getEstado());
        enderecoView.setText(company.getEndereco());
        // The address line is hidden when it is empty or only spaces.
        enderecoView.setVisibility(company.getEndereco().trim().equals("") ? View.GONE : View.VISIBLE);

        // The large image is preferred and the small one is used only when the large one is blank;
        // with both blank the logo view keeps its layout content.
        if (!company.getImagemG().trim().equals("")) {
            Picasso.with(this).load(company.getImagemG()).into(logoView);
        } else if (!company.getImagem().trim().equals("")) {
            Picasso.with(this).load(company.getImagem()).into(logoView);
        }

        // Clearing first keeps a second call, such as one after a retry, from stacking duplicate
        // rows.
        contatosLayout.removeAllViews();
        // The novo_* values are the dialable digits of telefone1, celular and whatsapp.
        addPhoneRow("Telefone", company.getTelefone1(), company.getNovoTelefone());
        // The second phone and Nextel have no separate dial value, so the shown text is also what
        // gets dialled after addPhoneRow strips it.
        addPhoneRow("Telefone", company.getTelefone2(), company.getTelefone2());
        addPhoneRow("Celular", company.getCelular(), company.getNovoCelular());
        addPhoneRow("WhatsApp", company.getWhatsapp(), company.getNovoWhatsapp());
        addPhoneRow("Nextel", company.getNextel(), company.getNextel());
        // Contact names get no listener, so their rows are not clickable.
        addRow("Contato", company.getContato1(), null);
        addRow("Contato", company.getContato2(), null);
        addRow("Contato", company.getContato3(), null);

        final String site = company.getSite().trim();
        addRow("Site", site, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = site.startsWith("http") ? site : "http://" + site;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    private void addPhoneRow(String label, String phone, String digits) {
        // Blank or null dial digits fall back to the shown phone; addRow still decides from the
        // shown phone whether a row appears at all.
        final String number = (digits == null || digits.trim().equals("")) ? phone : digits;
        addRow(label, phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything but digits and plus is removed, so "(41) 3333-4444" dials
                // "tel:4133334444"; ACTION_DIAL only fills the dialer and does not place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replaceAll("[^0-9+]", ""))));
            }
        });
    }

    /**
     * Adds one label/value row to the contact block; empty values are left out.
     */
    private void addRow(String label, String value, View.OnClickListener listener) {
        if (value == null || value.trim().equals("")) {
            return;
        }
        // Inflating with the parent but attachToRoot false gives the row the container's layout
        // params; addView below attaches it exactly once.
        View row = LayoutInflater.from(this).inflate(R.layout.item_contato_empresa, contatosLayout, false);
        ((TextView) row.findViewById(R.id.tvContatoRotulo)).setText(label);
        ((TextView) row.findViewById(R.id.tvContatoValor)).setText(value.trim());
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        contatosLayout.addView(row);
    }

    /**
     * The positive button loads the company again; "Voltar" closes the screen.
     */
    public void showErrorDialog(String text, Integer code, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage(text);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loadCompany();
            }
        });
        builder.setNegativeButton(R.string.btn_voltar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must pick retry or leave.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgress() {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps it from outliving the activity's window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity tracking, paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
