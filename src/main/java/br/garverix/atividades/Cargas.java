/*
 * Shows a paged list of freight offers around the driver's check-in. The list is driven by a
 * filter read from the launching intent and then overridden by the Filtro kept in PreferenceStore.
 * onCreate restores the filter and asks FretesTask for the first page, and onFretesLoaded builds a
 * CargasAdapter whose load-more callback requests further pages of 10 in shadow mode. appendFretes
 * adds those later pages to the same adapter. The filter fields are copied into the stored Filtro
 * by saveFilter and updateTotal, into the map screen's extras by openMapa, and into a fresh
 * instance of this screen by reload. The map opens only once onRequestPermissionsResult sees the
 * storage permission granted.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.CargasAdapter;
import br.garverix.configuracoes.MyLinearLayoutManager;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.construtores.Filtro;
import br.garverix.construtores.Fretes;
import br.garverix.dialogs.FilterDialog;
import br.garverix.interfaces.Callback2;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.FretesTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class Cargas extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Most recent task; each request replaces this reference without cancelling the task it held.
     */
    FretesTask loadTask;
    private LinearLayout footerLayout;
    private LinearLayout connectionFooter;
    private Button retryButton;
    private ImageView reloadIcon;
    private Animation loadAnimation;

    /**
     * Set to true by any request at offset 0; onFretesLoaded reads it to decide whether to rebuild
     * listQueryParams.
     */
    private boolean firstLoad = true;
    private String plate;
    private String location;
    /**
     * Starts as the intent extra, but onCreate replaces it with the value stored under "token", so
     * every request and every forwarded intent uses the stored one.
     */
    private String token = "";
    private String origin;
    private String listKey;
    private String detailsKey;
    private String mapKey;

    /**
     * Search radius shown as km in the title: 80 by default, 400 when checkinOrigem is "2".
     */
    private int raio = 80;
    private int complementFilter = 0;
    private int priceFilter = 0;
    private int destinationPosition = 0;
    /**
     * Index of the first item of the page to request; it grows by 10 for each extra page and
     * returns to 0 whenever a fresh non-empty list arrives.
     */
    private int offset = 0;
    /**
     * Total reported with the first page; the load-more callback stops asking once offset + 10
     * reaches it.
     */
    private int totalFretes = 0;
    private int agencPosition = 0;
    private boolean agenciamento = true;
    private boolean hasResults = true;

    /**
     * Both codes hold "-1" after resetFilter, meaning no filter; setRegionAndStateCodes turns "-1"
     * into null before either code is sent.
     */
    private String stateCode;
    private String regionCode;
    private String checkinOrigem = "";
    /**
     * Values handed to the map screen under "array". Each branch of onFretesLoaded builds seven
     * entries, while the request itself sends nine.
     */
    private String[] listQueryParams;
    private String mapListing = "";
    /**
     * Only forwarded, unchanged, by reload.
     */
    private String finalFilter = "";
    private String filterDescription = "";

    /**
     * Request code matched in onRequestPermissionsResult; it is public and static, so it can be
     * read without an instance.
     */
    public static int permissionRequestCode = 124;
    private FilterDialog filterDialog;
    private PreferenceStore filterStore;

    /**
     * Assigned by Cargas_ViewBinding, not by bindViews; it is package-private so that binding can
     * set it.
     */
    @BindView(R.id.tvFiltro)
    TextView tvFiltro;

    CargasAdapter freteAdapter;

    CoordinatorLayout toolbarLayout;
    private ProgressDialog progressDialog;
    private TextView titleText;
    private TextView descriptionText;

    PreferenceStore tokenStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frete_listagem);
        // Must follow setContentView so that the tvFiltro view exists to be bound.
        ButterKnife.bind(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Fretes");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Played on the retry icon by startReloadAnimation.
        loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationcarregamaiserror);

        Intent i = getIntent();
        token = i.getStringExtra("token");
        plate = i.getStringExtra("placa");
        location = i.getStringExtra("localizacao");
        origin = i.getStringExtra("origem");
        listKey = i.getStringExtra("keyListagem");
        detailsKey = i.getStringExtra("keyDestalhes");
        mapKey = i.getStringExtra("keyMapaFrete");
        raio = i.getIntExtra("raio", 80);
        complementFilter = i.getIntExtra("fComplemento", 0);
        priceFilter = i.getIntExtra("fPreco", 0);
        destinationPosition = i.getIntExtra("posicaoDestino", 0);
        agencPosition = i.getIntExtra("posAgenc", 0);
        agenciamento = i.getBooleanExtra("agencimento", true);
        finalFilter = i.getStringExtra("filtroFinal");
        regionCode = i.getStringExtra("codRegiao");
        stateCode = i.getStringExtra("codEstado");
        checkinOrigem = i.getStringExtra("checkinOrigem");
        filterDescription = i.getStringExtra("descricaoFiltro");

        // restoreFilter calls equals on checkinOrigem, so that value must be read from the intent
        // first. A stored Filtro then overrides the radius, positions and codes just taken from
        // the intent.
        filterStore = new PreferenceStore(this);
        restoreFilter();

        bindViews();

        tokenStore = new PreferenceStore(getApplicationContext());
        // This stored value wins over the "token" extra read above.
        token = tokenStore.getValue("token");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Buscando fretes");
        // Not cancelable, so the user can't close it while the first page loads; dismissProgress
        // closes it on pause and on destroy.
        progressDialog.setCancelable(false);

        // Placeholder until onFretesLoaded sets real values; 80 is the default radius.
        listQueryParams = new String[]{token, String.valueOf(80), null, "", "", "", null};

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new MyLinearLayoutManager(recyclerView.getContext()));

        // This runs after restoreFilter, so with check-in origin "2" a stored radius is replaced
        // by 400.
        if (checkinOrigem.equals("2")) {
            raio = 400;
        }

        // Turns the "-1" no-filter markers into null before the first request.
        setRegionAndStateCodes(stateCode, regionCode);

        if (!(filterDescription == null) && !filterDescription.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(filterDescription);
        }

        // First page at offset 0 with the progress dialog; the codes passed are the fields just
        // normalized.
        requestFretes(regionCode, stateCode, false);
        setupReloadButton();
        setupFilterButton();

    }

    /**
     * Keeps the stored filter's total in step with the latest response; nothing is written when no
     * Filtro is stored yet.
     */
    public void updateTotal(String total)
    {
        // Persists the filter again with the new total.
        Filtro f = filterStore.loadFiltro();
        if(f != null)
        {
            f.setTotalFretes(total);
            filterStore.saveFiltro(f);
        }
    }

    /**
     * Loads the stored Filtro into the fields, or falls back to resetFilter when none is stored.
     * On the restore path the radius is first set from checkinOrigem and then replaced by the
     * stored value.
     */
    public void restoreFilter()
    {
        Filtro f = filterStore.loadFiltro();

        if(f != null)
        {
            if (checkinOrigem.equals("2")) {
                raio = 400;
            } else {
                raio = 80;
            }

            if ((f.getDescricao() == "")
                    && (f.getRaio() == 80
                    && f.getRaio() == 400)) {
                resetFilter();
            } else {
                filterDescription = f.getDescricao();
                raio = f.getRaio();
                destinationPosition = f.getPosicaoDestino();
                agencPosition = f.getPosAgenc();
                complementFilter = f.getfComplemento();
                priceFilter = f.getPreco();
                agenciamento = f.isAgenciamento();
                regionCode = f.getCodRegiao();
                stateCode = f.getCodEstado();
            }
        }
        else
        {
            resetFilter();
        }
    }

    /**
     * Defaults: radius 80 or 400 depending on check-in origin, no description, every position and
     * filter 0, agenciamento on, and "-1" for both codes, meaning none.
     */
    public void resetFilter()
    {
        if (checkinOrigem.equals("2")) {
            raio = 400;
        } else {
            raio = 80;
        }
        filterDescription = "";
        destinationPosition = 0;
        agencPosition = 0;
        complementFilter = 0;
        priceFilter = 0;
        agenciamento = true;
        regionCode = "-1";
        stateCode = "-1";

    }

    /**
     * Writes the given values into the stored Filtro. The existing Filtro is loaded first, so
     * fields not set here, such as the total and idCheckin, are kept. On the activity only
     * filterDescription changes; the other fields change through setFilterValues.
     */
    public void saveFilter(String description, int raio, int destinationPosition, int agencPosition, int complementFilter, int priceFilter, boolean agenciamento, String regionCode, String stateCode)
    {
        filterDescription = description;
        Filtro f = filterStore.loadFiltro();

        if(f == null) {
            f = new Filtro();
        }

        f.setDescricao(description);
        f.setRaio(raio);
        f.setPosicaoDestino(destinationPosition);
        f.setPosAgenc(agencPosition);
        f.setfComplemento(complementFilter);
        f.setPreco(priceFilter);
        f.setAgenciamento(agenciamento);
        f.setCodRegiao(regionCode);
        f.setCodEstado(stateCode);

        filterStore.saveFiltro(f);
    }

    /**
     * Copies both codes into the fields, mapping "-1" to null; null and every other value pass
     * through unchanged. Example: ("-1", "3") leaves stateCode null and regionCode "3".
     */
    public void setRegionAndStateCodes(String stateCode, String regionCode)
    {
        if ((stateCode != null) && stateCode.equals("-1")) {
            this.stateCode = null;
        } else {
            this.stateCode = stateCode;
        }

        if ((regionCode != null) && regionCode.equals("-1")) {
            this.regionCode = null;
        } else {
            this.regionCode = regionCode;
        }
    }

    public void setupReloadButton()
    {
        // A retry restarts the whole screen through reload rather than re-running the task.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    public void setupFilterButton()
    {
        if (tvFiltro != null) {
            // Each tap builds a new FilterDialog from the current field values, so the dialog
            // opens with the filter now in effect.
            tvFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog = new FilterDialog(Cargas.this, checkinOrigem, raio, agencPosition, destinationPosition, priceFilter, complementFilter);
                    filterDialog.init();
                    filterDialog.setupViews();
                    filterDialog.show();
                }
            });

        }
    }

    /**
     * Dismisses only a dialog that is showing and still has a window, so both onPause and
     * onDestroy can call it in turn.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Requests the page at the current offset. If both codes are null or empty, null is sent for
     * both, so an empty string never reaches the task. Example: regionCode "" and stateCode null
     * give requestFretes(null, null, shadow).
     */
    public void loadFretes(boolean shadow) {

        if (((regionCode == null) || regionCode.equals("")) && ((stateCode == null) || stateCode.equals(""))) {
            requestFretes(null, null, shadow);
        } else {
            requestFretes(regionCode, stateCode, shadow);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void requestFretes(String regionCode, String stateCode, boolean shadow) {

        // A normal request hands the task the progress dialog; a shadow one, used for paging and
        // retries, passes null and the flag true.
        if (!shadow) {
            loadTask = new FretesTask(this, progressDialog, false);
        } else {
            loadTask = new FretesTask(this, null, true);
        }

        // The thread-pool executor lets tasks run side by side instead of one after another, which
        // needs API 11, as the annotation marks. Argument order: token, offset, region,
        // agenciamento, radius, complement filter, price filter, state, check-in origin.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token, String.valueOf(offset), regionCode, String.valueOf(agenciamento), String.valueOf(raio), String.valueOf(complementFilter), String.valueOf(priceFilter), stateCode, this.checkinOrigem});
        // Marks a fresh list, so that onFretesLoaded rebuilds listQueryParams.
        if (offset == 0) {
            firstLoad = true;
        }

    }

    /**
     * Every view used by onCreate and onFretesLoaded is looked up here, so this must run before
     * the list and buttons are set up.
     */
    public void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
        connectionFooter = (LinearLayout) findViewById(R.id.footer_connection);
        retryButton = (Button) findViewById(R.id.btnTentar);
        titleText = (TextView) findViewById(R.id.tvTitulo);
        descriptionText = (TextView) findViewById(R.id.tvDescricao);
        toolbarLayout = (CoordinatorLayout) findViewById(R.id.clToolbar);

    }

    /**
     * Changes the filter in memory only; the values take effect on the next request or reload and
     * are not persisted here.
     */
    public void setFilterValues(int raio, int destinationPosition, int agencPosition, int complementFilter, int priceFilter, boolean agenciamento) {
        this.raio = raio;
        this.destinationPosition = destinationPosition;
        this.agencPosition = agencPosition;
        this.complementFilter = complementFilter;
        this.priceFilter = priceFilter;
        this.agenciamento = agenciamento;
    }

    /**
     * Result callback for one request; a null fretes means it failed and brings up the
     * no-connection footer. The offset parameter feeds only listQueryParams, while this.offset is
     * reset separately below.
     */
    public void onFretesLoaded(final Fretes fretes, int offset, String stateCode, String regionCode) {

        // Runs before the null branch below, so the stored total follows every response that
        // arrives.
        if(fretes != null) updateTotal(fretes.getTotal());

        // Adopts the codes passed with the result, mapping "-1" to null.
        setRegionAndStateCodes(stateCode, regionCode);


        if (!(filterDescription == null) && !filterDescription.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(filterDescription);
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionText.setText("");
        }

        if (fretes != null) {

            if (fretes.getCargasList().size() > 0) {

                recyclerView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                if (!hasResults) {
                    hasResults = true;
                }
                mapListing = fretes.getMapalistagem();

                String frete = fretes.getTotal()+" fretes(s) a "+raio+"km de "+fretes.getCheckin();
                titleText.setText(frete);

                // A new adapter replaces any previous one, so this path starts the list over.
                freteAdapter = new CargasAdapter(this, fretes, fretes.getCargasList(), recyclerView, toolbarLayout);
                recyclerView.setAdapter(freteAdapter);

                mapListing = fretes.getMapalistagem();
                // Paging restarts from the first page.
                this.offset = 0;

                // Integer.parseInt throws if the total is not a plain decimal integer.
                totalFretes = Integer.parseInt(fretes.getTotal());

                freteAdapter.setOnLoadMoreListener(new Callback2() {
                    @Override
                    public void execute() {

                        // Example: with total 25 and offset 0, 10 < 25, so offset becomes 10 and a
                        // shadow request follows. At 10, 20 < 25 gives offset 20. At 20, 30 is not
                        // below 25, so no more pages are asked for.
                        if (Cargas.this.offset + 10 < totalFretes) {
                            // a null item stands at the end of the list while the next page loads
                            if (fretes.getCargasList().size() >= 10) {
                                fretes.getCargasList().add(null);
                                freteAdapter.notifyItemInserted(fretes.getCargasList().size() - 1);
                                Cargas.this.offset = Cargas.this.offset + 10;
                                loadFretes(true);
                            }
                        }
                    }
                });

                if (firstLoad) {
                    // Entries: token, the offset passed in, region, agenciamento, complement
                    // filter, price filter, state.
                    listQueryParams = new String[]{token, String.valueOf(offset), this.regionCode, String.valueOf(this.agenciamento), String.valueOf(complementFilter), String.valueOf(priceFilter), this.stateCode};
                }

            } else {
                // With no items, the title still shows the total and radius, the list is hidden
                // and the empty footer is shown.
                String texto = fretes.getTotal()+" fretes(s) há "+raio+"km de "+fretes.getCheckin();
                titleText.setText(texto);
                recyclerView.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                hasResults = false;
                // In this branch the second entry is the radius and both codes are null.
                listQueryParams = new String[]{token, String.valueOf(raio), null, String.valueOf(this.agenciamento), String.valueOf(complementFilter), String.valueOf(priceFilter), null};
            }

        } else {
            // Failed request: the connection footer, whose retry button calls reload, takes the
            // list's place.
            titleText.setText("Sem Conexão");
            recyclerView.setVisibility(View.GONE);

            connectionFooter.setVisibility(View.VISIBLE);

            listQueryParams = new String[]{token, String.valueOf(raio), null, String.valueOf(this.agenciamento), String.valueOf(complementFilter), String.valueOf(priceFilter), null};
        }
    }

    /**
     * Adds a later page to the existing adapter, which exists only after an earlier non-empty
     * onFretesLoaded. A null page is ignored.
     */
    public void appendFretes(Fretes fretes) {
        if (fretes != null) {
            updateTotal(fretes.getTotal());
            freteAdapter.appendCargas(fretes.getCargasList());

        }
    }

    /**
     * Retries a failed page at the same offset.
     */
    public void startReloadAnimation(ImageView reloadIconAux) {
        // Kept so stopReloadAnimation can clear the animation on this same icon.
        reloadIcon = reloadIconAux;
        reloadIcon.startAnimation(loadAnimation);
        // Waits 3000 ms on a background thread, then asks for the page at the current offset in
        // shadow mode; an interrupt or any other exception is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(3000);
                    loadFretes(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the icon's animation only if the animation has started and an icon was given, then
     * switches the adapter's footer to its error state.
     */
    public void stopReloadAnimation() {
        if ((loadAnimation != null) && loadAnimation.hasStarted()) {
            if (reloadIcon != null) {
                reloadIcon.clearAnimation();
            }
        }
        if (freteAdapter != null) {
            freteAdapter.showFooterError();
        }
    }

    /**
     * Chooses the explanation shown with the request: the plain one while the "atividades.Cargas"
     * preference is empty, the settings one once onRequestPermissionsResult has stored a non-empty
     * value.
     */
    public void requestStoragePermission() {

        List<Integer> rationalMessages = new ArrayList<>();

        //the last permission result is kept on preference in case the user has selected don't ask again
        PreferenceStore prefStore = new PreferenceStore(this);

        if (prefStore.getValue("atividades.Cargas").equals("")) {
            rationalMessages.add(R.string.permissao_mapa);
        } else {
            rationalMessages.add(R.string.permissao_mapa_settings);
        }

        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        PermissionHelper.requestPermissions(this, permissions, rationalMessages);
    }

    /**
     * Passes the list context to the map screen: the query array under "array", the keys, the map
     * listing, and the title and description texts as currently shown.
     */
    public void openMapa() {
        Bundle b = new Bundle();
        b.putStringArray("array", listQueryParams);
        Intent in = new Intent(this, Mapa.class);
        in.putExtra("token", token);
        in.putExtra("placa", plate);
        in.putExtra("localizacao", location);
        in.putExtra("keyListagem", listKey);
        in.putExtra("keyDestalhes", detailsKey);
        in.putExtra("keyMapaFrete", mapKey);
        // The radius goes as a String here, unlike reload, which sends an int, so the receiver
        // must read it as a string.
        in.putExtra("raio", String.valueOf(raio));
        in.putExtra("mapaListagem", mapListing);
        in.putExtra("filtroTop", titleText.getText());
        in.putExtra("filtroEnd", descriptionText.getText());
        in.putExtra("checkinOrigem", checkinOrigem);
        in.putExtras(b);
        startActivity(in);

    }

    /**
     * Restarts the screen with the current filter as extras and finishes this instance, so it is
     * replaced rather than stacked. The origin "reload" makes back and up go to Checkin. In the
     * new instance, a stored Filtro still overrides these extras through restoreFilter.
     */
    public void reload() {

        Intent in = new Intent(this, Cargas.class);
        in.putExtra("token", token);
        in.putExtra("placa", plate);
        in.putExtra("localizacao", location);
        in.putExtra("raio", raio);
        in.putExtra("descricaoFiltro", filterDescription);
        in.putExtra("fComplemento", complementFilter);
        in.putExtra("fPreco", priceFilter);
        in.putExtra("posicaoDestino", destinationPosition);
        in.putExtra("posAgenc", agencPosition);
        in.putExtra("agencimento", agenciamento);
        in.putExtra("filtroFinal", finalFilter);
        in.putExtra("codRegiao", regionCode);
        in.putExtra("codEstado", stateCode);
        in.putExtra("checkinOrigem", checkinOrigem);
        in.putExtra("origem", "reload");

        startActivity(in);
        finish();

    }

    public void openCheckin() {

        //clear idCheckin of the stored filter
        Filtro f = filterStore.loadFiltro();
        if(f != null)
        {
            f.setIdCheckin("");
        }

        filterStore.saveFiltro(f);

        // Finishing here keeps the list screen from staying under Checkin.
        Intent in = new Intent(this, Checkin.class);
        in.putExtra("token", token);
        in.putExtra("placa", plate);
        startActivity(in);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With an origin extra, back goes to Checkin carrying only the token and closes this
        // screen; otherwise the default back behaviour runs.
        if (origin != null) {
            Intent in = new Intent(this, Checkin.class);
            in.putExtra("token", token);
            startActivity(in);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_frete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_mapa:
                //the map opens once the permission is granted
                requestStoragePermission();
                break;
            case R.id.action_reload:
                reload();
                break;
            // Up follows the same rule as back, but also forwards the plate.
            case android.R.id.home:
                if (origin != null) {
                    Intent in = new Intent(this, Checkin.class);
                    in.putExtra("token", token);
                    in.putExtra("placa", plate);
                    startActivity(in);
                    finish();
                } else {
                    this.finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Closes the dialog as the screen leaves, so a showing dialog does not outlive its window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after a non-empty result.
        if (freteAdapter != null) {
            freteAdapter.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start here is paired with the stop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Handles only results for permissionRequestCode. For each denied permission it stores whether
     * the system will still explain it: a non-empty value means it will not, and
     * requestStoragePermission then shows the settings message. Each granted permission opens the
     * map, which happens once for the single permission requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        PreferenceStore prefStore = new PreferenceStore(this);
                        prefStore.putValue("atividades.Cargas", "atividades.Cargas");
                    } else {
                        PreferenceStore prefStore = new PreferenceStore(this);
                        prefStore.putValue("atividades.Cargas", "");
                    }
                } else {
                    openMapa();
                }
            }
        }
    }


}
