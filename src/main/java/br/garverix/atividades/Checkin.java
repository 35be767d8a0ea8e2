/*
 * Runs the home screen for a signed-in vehicle. On create it starts the location service, sets
 * each menu tile to call navigateTo with its own code, and starts CheckinStatusTask with the
 * session token and the saved search filter. bindCheckinData, showConnectionError, bindAvisoView
 * and dismissProgress are not called inside this class; they take the results of that check and of
 * the notice request. bindCheckinData fills the shared fields (country, layout keys, location,
 * checkin status) and then sets dataLoaded, and navigateTo refuses every destination until that
 * flag is true. The notice card turns server-given links into web, class, intent, package or
 * settings launches, and then reports which button was pressed.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.modelo.StringHolder;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.atividades.comofunciona.ComoFunciona;
import br.garverix.atividades.zopim.ActivityZopim;
import br.garverix.configuracoes.AccountSync;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.construtores.Filtro;
import br.garverix.avisos.Aviso;
import br.garverix.dialogs.MessageDialog;
import br.garverix.fcm.RemoveTokenTask;
import br.garverix.gps.LocationService;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.AvisosTask;
import br.garverix.tasks.CheckinStatusTask;
import br.garverix.tasks.CheckoutTask;
import br.garverix.tasks.NoticeDisableTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.Connection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Checkin extends AppCompatActivity {

    private LinearLayout freightsLayout;
    private LinearLayout checkinLayout;
    private LinearLayout checkoutLayout;
    private LinearLayout companiesLayout;
    private LinearLayout mapLayout;
    private LinearLayout vehicleDataLayout;
    private LinearLayout myCardsLayout;
    private LinearLayout addVehicleLayout;
    private LinearLayout aggregationLayout;
    private LinearLayout rateLayout;
    private LinearLayout infosLayout;
    private LinearLayout siteLayout;
    private LinearLayout settingsLayout;
    private LinearLayout logoutLayout;
    /**
     * Plate from the launching intent. It is passed on to other screens and copied into lastPlate
     * once checkin data arrives.
     */
    private String vehiclePlate = "";
    /**
     * Request code that onRequestPermissionsResult matches before it records a denial.
     */
    public static int permissionRequestCode = 124;
    private String token;
    private String country = "";
    /**
     * Gate for navigateTo. It is false until bindCheckinData has parsed the layout keys, so tiles
     * tapped earlier only show a wait message.
     */
    private boolean dataLoaded;
    private String checkinOrigin = "";
    /**
     * Holds the checkin city as text, or the literal string "null" when there is no checkin or the
     * data failed. That string is passed on to other screens as is.
     */
    private String location = "";
    private String checkinId = "";
    /**
     * listingKey, detailsKey and mapFreightKey come from the first three ';'-separated parts of
     * the server layout keys and are forwarded to the freight, location and notice-link screens.
     */
    private String listingKey;
    private String detailsKey;
    private String mapFreightKey;
    private ImageView checkinImage;
    private CheckinStatusTask checkinTask;
    private Activity activity;
    private ProgressDialog progressDialog;
    private TextView freightCountView;
    private TextView vacancyCountView;
    /**
     * Mirrors the server status, 0 for no checkin and 1 for an active one. It decides whether the
     * status card and the map tile open the location screen or the freight and map screens.
     */
    private int checkinStatus = 0;
    /**
     * Default search radius, kept when no saved filter exists, because loadFilter's empty branch
     * does not reset it.
     */
    private int radius = 80;
    private int complementFilter = 0;
    private int price = 0;
    private PreferenceStore filterStore;
    private int destinationPosition = 0;
    private int agencyPosition = 0;
    private boolean agencying = true;
    /**
     * Region and state codes sent to the status task. They are "-1" when no saved filter exists.
     */
    private String regionCode, stateCode;
    private String cityCode;
    /**
     * Plate the account sync compares against the stored plate.
     */
    private String lastPlate;

    /**
     * Unread-message badge on the support chat tile, set by updateChatBadge.
     */
    @BindView(R.id.atendimentoStatus)
    TextView atendimentoStatus;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.llAtendimento)
    LinearLayout llAtendimento;
    @BindView(R.id.vAtendimento)
    View vAtendimento;

    /**
     * Binds the views, starts the location service and sets every tile to call navigateTo with its
     * code. It then starts the checkin status request. The logout tile asks for confirmation
     * before it calls navigateTo(8).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin);

        // ButterKnife must bind before the toolbar and chat views below are used, or those fields
        // are still null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The location service is started on every creation of this screen and is stopped only by
        // the logout path in navigateTo(8).
        this.startService(new Intent(this, LocationService.class));
        filterStore = new PreferenceStore(this);
        freightsLayout = (LinearLayout) findViewById(R.id.layoutFretes);
        checkinLayout = (LinearLayout) findViewById(R.id.layoutCheckin);
        checkoutLayout = (LinearLayout) findViewById(R.id.layoutCheckout);
        companiesLayout = (LinearLayout) findViewById(R.id.layoutEmpresas);
        mapLayout = (LinearLayout) findViewById(R.id.layoutMapa);
        vehicleDataLayout = (LinearLayout) findViewById(R.id.layoutDadosVeiculo);
        myCardsLayout = (LinearLayout) findViewById(R.id.layoutMeusCartoes);
        addVehicleLayout = (LinearLayout) findViewById(R.id.layoutAddVeiculo);
        aggregationLayout = (LinearLayout) findViewById(R.id.layoutAgregar);
        rateLayout = (LinearLayout) findViewById(R.id.layoutAvaliar);
        infosLayout = (LinearLayout) findViewById(R.id.layoutInfos);
        siteLayout = (LinearLayout) findViewById(R.id.layoutSite);
        settingsLayout = (LinearLayout) findViewById(R.id.layoutConfiguracoes);
        logoutLayout = (LinearLayout) findViewById(R.id.layoutSair);
        freightCountView = (TextView) findViewById(R.id.tvTotalFretes);
        vacancyCountView = (TextView) findViewById(R.id.tvTotalVagas);

        // Navigation stays blocked until bindCheckinData succeeds far enough to set this flag.
        dataLoaded = false;
        checkinImage = (ImageView) findViewById(R.id.checkinPrincipal);
        // Each tile maps to a navigateTo code. The code alone decides which screen opens, so
        // changing a number here changes the destination.
        llAtendimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(16);
            }
        });

        aggregationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(15);
            }
        });

        freightsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(2);
            }
        });

        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(3);
            }
        });

        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(4);
            }
        });

        companiesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(11);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(12);
            }
        });

        vehicleDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(5);
            }
        });

        myCardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(14);
            }
        });

        addVehicleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(9);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(10);
            }
        });

        infosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(6);
            }
        });

        siteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(7);
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(13);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button, not the negative one, performs the logout. The negative
                // button only closes the dialog.
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Checkin.this);
                dialogBuilder.setPositiveButton(R.string.alterarveiculo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateTo(8);
                    }
                });

                dialogBuilder.setNegativeButton(R.string.fecharaplicativo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.setTitle("Aviso");
                dialogBuilder.setMessage("Tem certeza que deseja sair da sua conta?");
                dialogBuilder.create().show();
            }
        });

        // The intent's token is a starting value. If it differs from the token saved in
        // preferences, the saved one wins.
        Intent intent = getIntent();
        PreferenceStore prefs = new PreferenceStore(getApplicationContext());
        token = intent.getStringExtra("token");
        vehiclePlate = intent.getStringExtra("placa");

        if (!token.equals(prefs.getValue("token"))) {
            token = prefs.getValue("token");
        }

        // Only state 2 changes views in setCheckinState, so this call leaves the layout as
        // inflated until data arrives.
        setCheckinState(3);
        activity = this;
        // The dialog is created here and handed to the task. dismissProgress and onDestroy close
        // it later through this field.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verificando checkin...");
        checkinTask = new CheckinStatusTask(this, progressDialog);
        // loadFilter has to run before execute, because the seven task arguments come from the
        // fields it sets. Their order is token, region, agency flag, radius, complement, price,
        // state.
        loadFilter();
        checkinTask.execute(token, regionCode, String.valueOf(agencying), String.valueOf(radius), String.valueOf(complementFilter), String.valueOf(price), stateCode);

        // The status card is not gated by dataLoaded. checkinStatus starts at 0, so a tap before
        // data arrives opens the location screen.
        findViewById(R.id.llCheckinStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkinStatus == 0) {
                    Intent intent = new Intent(Checkin.this, Localizacao.class);
                    intent.putExtra("token", token);
                    intent.putExtra("pais", country);
                    startActivity(intent);
                    finish();
                } else {
                    // An active checkin opens the freight list with the layout keys and origin.
                    // This screen finishes in both branches, so back does not return here.
                    Intent intent = new Intent(Checkin.this, Cargas.class);
                    intent.putExtra("token", token);
                    intent.putExtra("localizacao", location);
                    intent.putExtra("keyListagem", listingKey);
                    intent.putExtra("keyDestalhes", detailsKey);
                    intent.putExtra("keyMapaFrete", mapFreightKey);
                    intent.putExtra("checkinOrigem", checkinOrigin);
                    intent.putExtra("origem", "checkin");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Copies the saved filter into the request fields. With no saved filter, it resets the
     * positions, complement and price to 0, agency to true and both codes to "-1", and radius
     * keeps its current value.
     */
    public void loadFilter() {
        Filtro fil = filterStore.loadFiltro();
        if (fil != null) {
            radius = fil.getRaio();
            destinationPosition = fil.getPosicaoDestino();
            agencyPosition = fil.getPosAgenc();
            complementFilter = fil.getfComplemento();
            price = fil.getPreco();
            agencying = fil.isAgenciamento();
            regionCode = fil.getCodRegiao();
            stateCode = fil.getCodEstado();
        } else {
            destinationPosition = 0;
            agencyPosition = 0;
            complementFilter = 0;
            price = 0;
            agencying = true;
            regionCode = "-1";
            stateCode = "-1";
        }
    }

    /**
     * Shows an offline status and a dialog that cannot be cancelled. Retry runs the status check
     * again with a fresh progress dialog carrying the given message. Cancel replaces this screen
     * with the no-connection screen and passes the token along.
     */
    public void showConnectionError(String message) {
        setCheckinState(3);
        setStatusText("Tente novamente", "Sem conexão com a internet");
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Checkin.this);
        dialogBuilder.setTitle("Aviso");
        dialogBuilder.setPositiveButton(R.string.btn_verificar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // A new dialog and a new task are created because an AsyncTask-style task can run
                // only once, so the earlier checkinTask cannot be executed again.
                progressDialog = new ProgressDialog(Checkin.this);
                progressDialog.setMessage(message);
                setStatusText("Aguarde...", "Carregando informações de seu veículo...");
                checkinTask = new CheckinStatusTask(Checkin.this, progressDialog);
                // The filter is reloaded so the retry sends the current saved values.
                loadFilter();
                checkinTask.execute(token, regionCode, String.valueOf(agencying), String.valueOf(radius), String.valueOf(complementFilter), String.valueOf(price), stateCode);
            }
        });

        dialogBuilder.setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Checkin.this, SemConexao.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();
            }
        });

        dialogBuilder.setMessage(R.string.msg_semconexao);
        android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Applies the checkin status data: it records country, origin, id and curriculum, then sets
     * the counters, country-specific tiles, layout keys and status card. A bad number or fewer
     * than three layout keys jumps to the catch block, which shows the unavailable state.
     */
    public void bindCheckinData(StringHolder dados) {
        try {
            List<Integer> permissions = new ArrayList<>();
            PreferenceStore store = new PreferenceStore(activity);

            // An empty stored marker selects one permission explanation string, and the marker
            // written by onRequestPermissionsResult after a lasting denial selects the other.
            if(store.getValue("atividades.Checkin").equals("")){
                permissions.add(R.string.permissao_home_arrow1);
            }else {
                permissions.add(R.string.permissao_home_settings);
            }

            // The location permission is requested on every data load, and the explanation
            // resource chosen above is passed along.
            PermissionHelper.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, permissions);

            // lastPlate must be set before updatePlateData, which passes it to the account sync.
            this.lastPlate = this.vehiclePlate;
            this.country = dados.getCountry();
            new PreferenceStore(this).putValue("pais", dados.getCountry());
            this.checkinOrigin = dados.getCheckinOrigin();
            this.checkinId = dados.getCheckinId();
            new PreferenceStore(this).putValue("curriculo", dados.getCurriculum());
            updatePlateData();

            // Any chat flag other than "1" hides the support tile and its divider.
            if(!dados.getChatEnabled().equals("1")){
               llAtendimento.setVisibility(View.GONE);
                vAtendimento.setVisibility(View.GONE);
            }

            // Blank counts leave the text as it is. Any count above 99 is capped, so "150" shows
            // "99+" and "42" shows "42". A non-numeric value throws NumberFormatException and ends
            // in the catch block.
            if(!dados.getTotalFreights().trim().equals(""))
                if (dados.getTotalFreights() != null && Integer.parseInt(dados.getTotalFreights()) > 99) {
                    freightCountView.setText("99+");
                } else {
                    freightCountView.setText(dados.getTotalFreights());
                }

            if(!dados.getTotalVacancies().trim().equals(""))
                if (Integer.parseInt(dados.getTotalVacancies()) > 99) {
                    vacancyCountView.setText("99+");
                } else {
                    vacancyCountView.setText(dados.getTotalVacancies());
                }


            // Only the value "brasileiro" shows the cards and aggregation tiles and their divider.
            // Every other country hides them.
            if(!dados.getCountry().equals("brasileiro")){
                myCardsLayout.setVisibility(View.GONE);
                aggregationLayout.setVisibility(View.GONE);
                findViewById(R.id.vwDivisoriaMeusCartoes).setVisibility(View.GONE);
            }else{
                aggregationLayout.setVisibility(View.VISIBLE);
                myCardsLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.vwDivisoriaMeusCartoes).setVisibility(View.VISIBLE);
            }

            // Expects at least three ';'-separated parts. For example, "a;b" throws at index 2
            // before dataLoaded is set, so navigation stays blocked.
            String[] homeLayoutKeys = dados.getLayoutKeys().split(";");
            this.listingKey = homeLayoutKeys[0];
            this.detailsKey = homeLayoutKeys[1];
            this.mapFreightKey = homeLayoutKeys[2];
            // Set only after all three keys are read, so every navigateTo destination can rely on
            // the keys.
            this.dataLoaded = true;

            // Status 0 shows the inactive card. Status 1 shows the city and expiry and schedules
            // the expiry alarm. Any other number changes neither the card nor checkinStatus,
            // though navigation is already unlocked.
            if (Integer.parseInt(dados.getStatus()) == 0) {
                checkinStatus = 0;
                setCheckinState(2);
                setStatusText("Checkin não realizado", "Informe sua localização e veja os fretes próximos");
                this.location = "null";
            } else if (Integer.parseInt(dados.getStatus()) == 1) {
                checkinStatus = 1;
                setCheckinState(1);
                setStatusText("Checkin ativo em " + dados.getLocation(), "Expira em " + dados.getExpiration());
                // The expiry text must be a whole number followed by exactly " hora(s)". For "3
                // hora(s)" the method gets "3". Any other format throws NumberFormatException
                // here, which the catch block turns into the unavailable state.
                scheduleCheckinExpiry(dados.getExpiration().replace(" hora(s)", ""));
                this.location = dados.getLocation();
                // cityCode takes the checkin id and is sent to the companies screen as
                // "codcidade".
                this.cityCode = dados.getCheckinId();
            }

            (new AvisosTask(this)).execute(token);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            // The catch block leaves dataLoaded unchanged. A failure before the keys are parsed
            // therefore keeps navigation blocked, while a later failure keeps it open.
            setCheckinState(2);
            setStatusText("Checkin Cargovia indisponível", "Clique em atualizar para tentar novamente");
            this.location = "null";
        }
    }

    /**
     * Passes the plate saved in preferences and the plate this screen received to AccountSync. Any
     * work happens in its constructor.
     */
    public void updatePlateData() {
        new AccountSync(this, new PreferenceStore(getApplicationContext()).getValue("placa"), lastPlate);
    }

    // Fires the EXECUTAR_ALARME broadcast once the checkin expires
    public void scheduleCheckinExpiry(String horas) {
        // Request code 0 and the same action give the same PendingIntent each time, so
        // AlarmManager.set replaces any earlier expiry alarm and does not add a second one.
        Intent intent = new Intent("EXECUTAR_ALARME");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // The count is whole hours turned into seconds, so "3" gives 60 * 60 * 3 = 10800 seconds
        // from now.
        int segundos = 60 * 60 * Integer.parseInt(horas);
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeInMillis(System.currentTimeMillis());
        calendario.add(Calendar.SECOND, segundos);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), pendingIntent);
    }

    /**
     * Clears the saved filter and reopens this screen with only the token. The plate extra is not
     * passed, so vehiclePlate is null in the new instance.
     */
    public void restartCheckin() {
        Filtro fil = filterStore.loadFiltro();
        if (fil != null) {
            fil.removeAllData();
            filterStore.saveFiltro(fil);
        }

        Intent intent = new Intent(this, Checkin.class);
        intent.putExtra("token", token);
        startActivity(intent);
        finish();
    }

    /**
     * Routes a tile code to its action, but only after bindCheckinData has set dataLoaded; before
     * that it shows a wait dialog. Codes with no branch do nothing. Some branches finish this
     * screen and others keep it on the back stack.
     */
    public void navigateTo(int destino) {
        if (dataLoaded) {
            // Code 1 reloads this screen with the same token and plate. It is reached from the
            // toolbar search item, which forces dataLoaded first.
            if (destino == 1) {
                Intent intent = new Intent(this, Checkin.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", vehiclePlate);
                startActivity(intent);
                finish();
            } else if (destino == 2) {
                // Code 2 opens the freight list with the location, layout keys, origin and checkin
                // id, and finishes this screen.
                Intent intent = new Intent(this, Cargas.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", vehiclePlate);
                intent.putExtra("localizacao", location);
                intent.putExtra("keyListagem", listingKey);
                intent.putExtra("keyDestalhes", detailsKey);
                intent.putExtra("keyMapaFrete", mapFreightKey);
                intent.putExtra("checkinOrigem", checkinOrigin);
                intent.putExtra("idCheckin", checkinId);
                intent.putExtra("origem", "checkin");
                startActivity(intent);
                finish();
            } else if (destino == 3) {
                // Code 3 opens the location screen marked as coming from "Home". It does not
                // finish this screen, so back returns here.
                Intent intent = new Intent(this, Localizacao.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", vehiclePlate);
                intent.putExtra("localizacao", location);
                intent.putExtra("keyListagem", listingKey);
                intent.putExtra("keyDestalhes", detailsKey);
                intent.putExtra("keyMapaFrete", mapFreightKey);
                intent.putExtra("beforeScreen", "Home");
                intent.putExtra("pais", country);
                startActivity(intent);
            } else if (destino == 4) {
                // Code 4 runs the checkout task with a dialog that cannot be cancelled. What
                // happens after checkout is up to the task.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("Efetuando o checkout de seu veículo...");
                dialog.setCancelable(false);
                (new CheckoutTask(this, dialog)).execute(token);
            } else if (destino == 5) {
                // Code 5 opens the vehicle data screen and passes the curriculum saved in
                // bindCheckinData.
                Intent intent = new Intent(this, MeusDados.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", vehiclePlate);
                intent.putExtra("pais", country);
                intent.putExtra("curriculo", new PreferenceStore(this).getValue("curriculo"));
                startActivity(intent);
                finish();
            } else if (destino == 14) {
                Intent intent = new Intent(this, MeusCartoes.class);
                intent.putExtra("token", token);
                startActivity(intent);
            } else if (destino == 6) {
                Intent intent = new Intent(this, ComoFunciona.class);
                intent.putExtra("token", token);
                startActivity(intent);
            } else if (destino == 7) {
                // Code 7 opens the site in an external viewer. If no app can handle the view
                // intent, it uses the in-app Browser screen with the same address.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.cargovia.example/fretes")));
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(this, Browser.class);
                    intent.putExtra("url", "http://m.cargovia.example/fretes");
                    startActivity(intent);
                }
            } else if (destino == 8) {
                // Code 8 logs out: it clears the saved filter, then clears preferences, removes
                // the push token on the server, stops location updates and returns to the opening
                // screen.
                Filtro fil = filterStore.loadFiltro();
                if (fil != null) {
                    fil.removeAllData();
                    filterStore.saveFiltro(fil);
                }

                // The app token is read before clearPreferences runs, so the removal request still
                // has it.
                String tokenApp = AppUtils.getToken(this);
                AppUtils.clearPreferences(this);

                if (!AppUtils.getFcmToken(this).equals("")) {
                    new RemoveTokenTask(this, "update").execute(tokenApp, AppUtils.getFcmToken(this));
                }

                this.stopService(new Intent(this, LocationService.class));
                startActivity(new Intent(this, ActivityAbertura.class));
                finish();
            } else if (destino == 9) {
                // Code 9 opens registration with a logout flag and the country from AppUtils
                // rather than the country field.
                Intent intent = new Intent(this, Cadastro.class);
                intent.putExtra("logout", "sim");
                intent.putExtra("pais", AppUtils.getCountry(this));
                startActivity(intent);
            } else if (destino == 10) {
                // Code 10 opens the app's store listing through the market scheme, in a new task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.cargovia"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (destino == 11) {
                Intent intent = new Intent(this, Empresas.class);
                intent.putExtra("localizacao", location);
                intent.putExtra("codcidade", cityCode);
                intent.putExtra("token", token);
                startActivity(intent);
            } else if (destino == 12) {
                // Code 12 sends users without an active checkin to the location screen and
                // finishes this screen; users with one get the map at their location.
                if (checkinStatus == 0) {
                    Intent intent = new Intent(this, Localizacao.class);
                    intent.putExtra("token", token);
                    intent.putExtra("pais", country);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, Mapa.class);
                    intent.putExtra("token", token);
                    intent.putExtra("localizacao", location);
                    startActivity(intent);
                }
            } else if (destino == 13) {
                Intent intent = new Intent(this, Configuracoes.class);
                intent.putExtra("token", token);
                startActivity(intent);
            } else if (destino == 15) {
                // Code 15 opens the aggregation screen, and code 16 opens the support chat.
                Intent intent = new Intent(this, AgregamentoHome.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", vehiclePlate);
                intent.putExtra("pais", country);
                startActivity(intent);
            } else if (destino == 16) {
                startActivity(new Intent(this, ActivityZopim.class));
            }
        } else {
            // This wait message is the only response to taps made before the checkin data has
            // loaded.
            MessageDialog messageDialog = new MessageDialog(this, "Aviso", "Carregando checkin. Aguarde...");
            messageDialog.createBuilder();
            messageDialog.getBuilder().setPositiveButton("Ok", null);
            messageDialog.show();
        }
    }

    /**
     * Sets the two lines of the status card, the title and then the description.
     */
    public void setStatusText(String titulo, String descricao) {
        ((TextView) findViewById(R.id.textStatusCheckin)).setText(titulo);
        ((TextView) findViewById(R.id.textStatusDescrCheckin)).setText(descricao);
    }

    /**
     * Only state 2, the inactive look, changes anything: it hides the freight and checkout tiles
     * and shows the inactive icon. Calls with 1 or 3 leave the views unchanged.
     */
    public void setCheckinState(int estado) {
        if (estado == 2) {
            freightsLayout.setVisibility(View.GONE);
            checkoutLayout.setVisibility(View.GONE);
            checkinImage.setImageResource(R.drawable.checkin_inativoicon);
        }
    }

    /**
     * Inflates the notice card from its ViewStub and fills in colors, image, texts and buttons. A
     * stub replaces itself when inflated, so this works once per screen instance; a second call
     * finds no stub.
     */
    public void bindAvisoView(final Aviso aviso) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.includeAviso);
        // An image URL equal to the bare uploads folder means the notice has no image, so it gets
        // the text-only layout. The same check at the Picasso call skips loading.
        if(aviso.getImageUrl().trim().equals("http://www.cargovia.example/painel/android/uploads/")){
            viewStub.setLayoutResource(R.layout.layout_avisos);
        }else{
            viewStub.setLayoutResource(R.layout.layout_avisos_imagem);
        }

        View view = viewStub.inflate();
        final FrameLayout avisosLayout = (FrameLayout) view.findViewById(R.id.avisosLayout);
        final LinearLayout resultadoAvisoEnviadoLayout = (LinearLayout) view.findViewById(R.id.resultadoAvisoEnviado);
        LinearLayout botaoOneAvisosLayout = (LinearLayout) view.findViewById(R.id.botaoOneAvisosLayout);
        LinearLayout botaoTwoAvisosLayout = (LinearLayout) view.findViewById(R.id.botaoTwoAvisosLayout);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.cancelLayout);
        LinearLayout backgroundColorLayout = (LinearLayout) view.findViewById(R.id.backgroundColorAviso);

        TextView tituloAviso = (TextView) view.findViewById(R.id.tituloAviso);
        TextView descricaoAviso = (TextView) view.findViewById(R.id.descricaoAvisos);
        TextView botaoOneAviso = (TextView) view.findViewById(R.id.botaoOneAvisos);
        TextView botaoTwoAviso = (TextView) view.findViewById(R.id.botaoTwoAvisos);

        // Background, button and title colors are applied only when non-blank, and each must be a
        // format Color.parseColor accepts.
        if(!aviso.getBackgroundColor().trim().equals(""))
            backgroundColorLayout.setBackgroundColor(Color.parseColor(aviso.getBackgroundColor()));

        // The color values are logged only in test mode.
        if(AppUtils.isTestMode())
            Log.i(AppUtils.getCheckinKey(), "warnings.getColorTextTitle(): "+aviso.getColorTextTitle() + " warnings.getColorTextButtons(): "+aviso.getColorTextButtons());

        if(!aviso.getColorTextButtons().trim().equals("")){
            botaoOneAviso.setTextColor(Color.parseColor(aviso.getColorTextButtons()));
            botaoTwoAviso.setTextColor(Color.parseColor(aviso.getColorTextButtons()));
        }
        if(!aviso.getColorTextTitle().trim().equals("")){
            tituloAviso.setTextColor(Color.parseColor(aviso.getColorTextTitle()));
        }

        if(!aviso.getImageUrl().trim().equals("http://www.cargovia.example/painel/android/uploads/")){
            Picasso.with(getApplicationContext())
                    .load(aviso.getImageUrl())
                    .into((ImageView) view.findViewById(R.id.imagemAviso));
        }

        tituloAviso.setText(AppUtils.toSpanned(aviso.getTitle()));
        descricaoAviso.setText(AppUtils.toSpanned(aviso.getDescription()));
        botaoOneAviso.setText(AppUtils.toSpanned(aviso.getButtonOneText()));
        botaoTwoAviso.setText(AppUtils.toSpanned(aviso.getButtonTwoText()));
        avisosLayout.setVisibility(View.VISIBLE);

        // Empty button text hides that button's container, so a notice can show zero, one or two
        // actions.
        if (aviso.getButtonOneText().equals("")) {
            botaoOneAvisosLayout.setVisibility(View.GONE);
        }

        if (aviso.getButtonTwoText().equals("")) {
            botaoTwoAvisosLayout.setVisibility(View.GONE);
        }

        // The empty listener lets the result panel take taps so they do not reach the views
        // beneath it.
        resultadoAvisoEnviadoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Dismissing shows the result panel and reports the notice with empty button text, unlike
        // the buttons, which send their own label.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultadoAvisoEnviadoLayout.setVisibility(View.VISIBLE);
                new NoticeDisableTask(Checkin.this, avisosLayout, resultadoAvisoEnviadoLayout).execute(token, "", aviso.getId());
            }
        });

        botaoOneAvisosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link type is found by substring, not by prefix, and each test runs on its
                // own. A link that contains two markers triggers both actions before the notice is
                // reported.
                String link = aviso.getButtonOneLink();

                if(isWebUrl(link)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aviso.getButtonOneLink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                if(isClassLink(link)){
                    try {
                        Intent intent = new Intent(Checkin.this, Class.forName(link.replace("class://", "")));
                        intent.putExtra("token", token);
                        intent.putExtra("localizacao", location);
                        intent.putExtra("keyListagem", listingKey);
                        intent.putExtra("keyDestalhes", detailsKey);
                        intent.putExtra("keyMapaFrete", mapFreightKey);
                        intent.putExtra("checkinOrigem", checkinOrigin);
                        startActivity(intent);
                    } catch (ClassNotFoundException e1) {
                        //do nothing...
                    }
                }

                if(isNativeAppLink(link)){
                    try {
                        // The rest of the link is used as an intent action.
                        startActivity(new Intent(link.replace("nativeapp://", "")));
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                if(isPackageLink(link)){
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity, and the resulting NullPointerException leads to the package's
                    // store page.
                    String packageApp = link.replace("packageapp://", "");
                    try {
                        PackageManager packageManager = getPackageManager();
                        startActivity(packageManager.getLaunchIntentForPackage(packageApp).addCategory(Intent.CATEGORY_LAUNCHER));
                    } catch (ActivityNotFoundException | NullPointerException e1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageApp)));
                    }
                }

                // Settings components are opened only on API 19 to 22. On other versions the link
                // causes no action, but the notice is still reported.
                if(isComponentLink(link) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", link.replace("component://", "")));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                // The result panel and the disable request run whatever the link did, and they
                // send button one's label.
                resultadoAvisoEnviadoLayout.setVisibility(View.VISIBLE);
                new NoticeDisableTask(Checkin.this, avisosLayout, resultadoAvisoEnviadoLayout).execute(token, aviso.getButtonOneText(), aviso.getId());
            }
        });

        botaoTwoAvisosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dispatch as button one, but it uses button two's link and label.
                String link = aviso.getButtonTwoLink();

                if(isWebUrl(link)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aviso.getButtonTwoLink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                if(isClassLink(link)){
                    // Here the intent is built inside the try and started only if the class
                    // resolved. A missing class leaves it null and nothing starts.
                    Intent intent = null;
                    try {
                        intent = new Intent(Checkin.this, Class.forName(link.replace("class://", "")));
                        intent.putExtra("token", token);
                        intent.putExtra("localizacao", location);
                        intent.putExtra("keyListagem", listingKey);
                        intent.putExtra("keyDestalhes", detailsKey);
                        intent.putExtra("keyMapaFrete", mapFreightKey);
                        intent.putExtra("checkinOrigem", checkinOrigin);
                    } catch (ClassNotFoundException e1) {
                        //do nothing...
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                if(isNativeAppLink(link)){
                    try {
                        startActivity(new Intent(link.replace("nativeapp://", "")));
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                if(isPackageLink(link)){
                    String packageApp = link.replace("packageapp://", "");
                    try {
                        PackageManager packageManager = getPackageManager();
                        startActivity(packageManager.getLaunchIntentForPackage(packageApp).addCategory(Intent.CATEGORY_LAUNCHER));
                    } catch (ActivityNotFoundException | NullPointerException e1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageApp)));
                    }
                }

                if(isComponentLink(link) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", link.replace("component://", "")));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                resultadoAvisoEnviadoLayout.setVisibility(View.VISIBLE);
                // Reports the notice with button two's label.
                new NoticeDisableTask(Checkin.this, avisosLayout, resultadoAvisoEnviadoLayout).execute(token, aviso.getButtonTwoText(), aviso.getId());
            }
        });
    }

    /**
     * Matches http, https or market links anywhere in the text, so they are all sent to
     * ACTION_VIEW.
     */
    private boolean isWebUrl(String link){
        return (link.indexOf("http://") >= 0 || link.indexOf("https://") >= 0 || link.indexOf("market://") >= 0);
    }

    private boolean isClassLink(String link){
        return (link.indexOf("class://") >= 0);
    }

    private boolean isNativeAppLink(String link){
        return (link.indexOf("nativeapp://") >= 0);
    }

    private boolean isPackageLink(String link){
        return (link.indexOf("packageapp://") >= 0);
    }

    public boolean isComponentLink(String link){
        return (link.indexOf("component://") >= 0);
    }

    /**
     * Safe to call at any time: it dismisses only a dialog that exists and is showing.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Looks only at this screen's request code. Each denied permission whose rationale is no
        // longer offered, as after a lasting refusal, stores the marker; other denials clear it.
        // bindCheckinData reads this marker to choose the explanation text.
        if (requestCode == permissionRequestCode) {
            // The loop is bounded by permissions.length and indexes grantResults with the same i,
            // so both arrays are expected to have the same length.
            for(int i = 0, count = permissions.length; i < count; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        new PreferenceStore(this).putValue("atividades.Checkin", "atividades.Checkin");
                    }else{
                        new PreferenceStore(this).putValue("atividades.Checkin", "");
                    }
                }
            }
        }
    }

    /**
     * The badge shows only when chat is marked "open" and the chat SDK reports a connected
     * session. The unread count is read as text, so "0" hides it and any other value, such as "3",
     * is shown as is.
     */
    private void updateChatBadge() {
        PreferenceStore store = new PreferenceStore(this);
        if (store.getValue("chat").equals("open") && ZopimChatApi.getDataSource().getConnection().getStatus() == Connection.Status.CONNECTED) {
            String amountMessagesNotReads = filterStore.getValue("amountMessagesNotReads");

            if (!amountMessagesNotReads.equals("0")) {
                atendimentoStatus.setVisibility(View.VISIBLE);
                atendimentoStatus.setText(amountMessagesNotReads);
            } else {
                atendimentoStatus.setVisibility(View.GONE);
            }
        } else {
            // When chat is closed or disconnected, the badge is hidden and reset to "0".
            atendimentoStatus.setVisibility(View.GONE);
            atendimentoStatus.setText("0");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the menu and save items on this screen, so only the other items in the shared menu
        // stay visible.
        menu.findItem(R.id.action_menu).setVisible(false);
        menu.findItem(R.id.action_salvar).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            // Search forces dataLoaded to true so that navigateTo(1) reloads the screen even while
            // the checkin is still loading.
            case R.id.action_search:
                dataLoaded = true;
                navigateTo(1);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the progress dialog here keeps it from outliving the activity's window.
        dismissProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking begins here and ends in onStop, matching the visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat badge refreshes on every resume, so messages read on the chat screen are
        // cleared on return.
        updateChatBadge();
    }

}
