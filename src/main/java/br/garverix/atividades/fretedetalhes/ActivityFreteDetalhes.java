/*
 * Runs three separate flows over the shared fields token, tokenFrete and frete. Loading: onCreate
 * calls loadFrete, which hands this activity and the progress dialog to FreteDetalhesTask.
 * showFrete, showErrorDialog and dismissProgress are public, and the error dialog can rerun
 * loadFrete. Map: the button leads through requestStoragePermission and PermissionHelper to
 * onPermissionsGranted, which builds the map at most once and only after frete is set. Complaint:
 * showReportDialog passes the text, the freight id, the user token and the kind "frete" to
 * ReportTask.
 */
package br.garverix.atividades.fretedetalhes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.garverix.R;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.construtores.CargasList;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.FreteDetalhesTask;
import br.garverix.tasks.ReportTask;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Details of one freight opened from a Cargas card (extra "tokenFrete" = the freight id). Loads
 * the freight with FreteDetalhesTask, shows its route on a map once the storage permission the
 * map needs is granted, and lets the driver send a complaint about the freight (ReportTask).
 */
public class ActivityFreteDetalhes extends AppCompatActivity {

    /**
     * onRequestPermissionsResult handles only results with this request code; results with any
     * other code reach only the superclass.
     */
    public static int permissionRequestCode = 124;

    private String token;
    private String tokenFrete;
    /**
     * Null until showFrete runs. While it is null, onPermissionsGranted returns at once, so a
     * grant that arrives during loading shows no map.
     */
    private CargasList frete;
    /**
     * Created once and given to every FreteDetalhesTask run, so retries reuse the same dialog. It
     * is not cancelable, so back does not dismiss it while loading.
     */
    private ProgressDialog progressDialog;

    private LinearLayout detalhesLayout;
    private LinearLayout mapaLayout;
    private TextView origemView;
    private TextView destinoView;
    private TextView cargaView;
    private TextView empresaView;
    private TextView kmView;
    private TextView precoView;
    private TextView tempoView;
    private Button mapaButton;
    private Button denunciarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_frete_detalhes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Detalhes do frete");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detalhesLayout = (LinearLayout) findViewById(R.id.llDetalhesFrete);
        mapaLayout = (LinearLayout) findViewById(R.id.llMapaFrete);
        origemView = (TextView) findViewById(R.id.tvDetalheOrigem);
        destinoView = (TextView) findViewById(R.id.tvDetalheDestino);
        cargaView = (TextView) findViewById(R.id.tvDetalheCarga);
        empresaView = (TextView) findViewById(R.id.tvDetalheEmpresa);
        kmView = (TextView) findViewById(R.id.tvDetalheKm);
        precoView = (TextView) findViewById(R.id.tvDetalhePreco);
        tempoView = (TextView) findViewById(R.id.tvDetalheTempo);
        mapaButton = (Button) findViewById(R.id.btnMapaFrete);
        denunciarButton = (Button) findViewById(R.id.btnDenunciarFrete);

        // Null if the card did not pass "tokenFrete"; the value goes unchecked to both tasks.
        tokenFrete = getIntent().getStringExtra("tokenFrete");
        // Like Cargas, the stored token is the one sent with every request.
        token = new PreferenceStore(getApplicationContext()).getValue("token");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Carregando frete...");
        progressDialog.setCancelable(false);

        mapaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        denunciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        loadFrete();
    }

    public void loadFrete() {
        // A new task is created on each call, so a retry does not reuse the previous one. The
        // arguments are the user token first, then the freight id.
        new FreteDetalhesTask(this, progressDialog).execute(token, tokenFrete);
    }

    public void showFrete(CargasList frete) {
        // Stored before the views are filled so the map flow can read the coordinates later. The
        // detail block is made visible only at the end.
        this.frete = frete;

        origemView.setText(frete.getOrigem());
        destinoView.setText(frete.getDestino());
        cargaView.setText(frete.getCarga());
        empresaView.setText(frete.getEmpresaNome());
        kmView.setText(frete.getKm());
        precoView.setText(frete.getPreco());
        tempoView.setText(frete.getTempo());

        // The route map needs both ends of the trip.
        if (frete.getLatlngorigem().trim().equals("") || frete.getLatlngdestino().trim().equals("")) {
            // A blank or whitespace-only coordinate hides the button. A non-blank but malformed
            // one keeps the button and fails later in toGeoPoint, where onPermissionsGranted
            // catches it.
            mapaButton.setVisibility(View.GONE);
        }

        detalhesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * retry=true offers "Tentar novamente"; either way the other button closes the screen.
     */
    public void showErrorDialog(String mensagem, boolean retry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage(mensagem);
        if (retry) {
            // The retry button reruns loadFrete, and the dialog closes on the press, as
            // AlertDialog buttons do by default.
            builder.setPositiveButton(R.string.btn_verificar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadFrete();
                }
            });
        }
        builder.setNegativeButton(R.string.btn_voltar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot leave the screen with neither data nor
        // a dialog; one of the buttons must be chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgress() {
        // The isShowing check makes repeated calls, such as the one in onDestroy, do nothing once
        // the dialog is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Complaint about this freight. The send button keeps the dialog open; ReportTask swaps the
     * text field for the loading row, then closes the dialog.
     */
    public void showReportDialog() {
        // Inflated without a parent because setView attaches the view to the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_denuncie, null);
        final EditText mensagemInput = (EditText) view.findViewById(R.id.etDenuncie);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Denunciar frete");
        builder.setView(view);
        // The listener is null here and the real one is set after show(), because a listener
        // passed to the builder would always close the dialog, even on empty input.
        builder.setPositiveButton("Enviar", null);
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only once the dialog has been shown, so this must come
        // after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces alone count as empty; e.g. "   " sets the field error and
                // sends nothing.
                String mensagem = mensagemInput.getText().toString().trim();
                if (mensagem.equals("")) {
                    mensagemInput.setError("Descreva o problema");
                    return;
                }
                // Disabling the button before the task starts keeps a double tap from sending the
                // complaint twice.
                v.setEnabled(false);
                // The argument order is message, freight id, user token, then the kind "frete".
                new ReportTask(dialog, ActivityFreteDetalhes.this).execute(mensagem, tokenFrete, token, "frete");
            }
        });
    }

    public void requestStoragePermission() {
        // Builds the single rationale message for PermissionHelper from the flag that
        // onRequestPermissionsResult stores under this activity's local class name.
        List<Integer> rationalMessages = new ArrayList<>();

        // A stored value means the user chose "don't ask again", so the text points to the
        // settings instead.
        PreferenceStore prefStore = new PreferenceStore(this);
        if (prefStore.getValue(getLocalClassName()).equals("")) {
            rationalMessages.add(R.string.permissao_mapa);
        } else {
            rationalMessages.add(R.string.permissao_mapa_settings);
        }

        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        PermissionHelper.requestPermissions(this, permissions, rationalMessages);
    }

    /**
     * Carries on after PermissionHelper/PermissionDialog: shows the route of the freight.
     */
    public void onPermissionsGranted() {
        // Two guards: no freight yet, or a map already added. E.g. a second grant callback after
        // the map was built returns here instead of stacking a second MapView.
        if (frete == null || mapaLayout.getChildCount() > 0) {
            return;
        }

        GeoPoint origem;
        GeoPoint destino;
        // Both points are parsed before any view is created, so a bad coordinate only shows a
        // toast and leaves the layout untouched.
        try {
            origem = toGeoPoint(frete.getLatlngorigem());
            destino = toGeoPoint(frete.getLatlngdestino());
        } catch (RuntimeException e) {
            Toast.makeText(this, "Não foi possível mostrar o mapa deste frete.", Toast.LENGTH_SHORT).show();
            return;
        }

        MapView mapView = new MapView(this);
        // The tile source allows zoom levels 3 to 12, with 256-pixel tiles and a ".png" suffix.
        mapView.setTileSource(new XYTileSource("",
                3, 12, 256, ".png", new String[]{"https://tiles.demo-server.example/"}));
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        // Zoom 6 lies inside the tile source's range of 3 to 12.
        mapView.getController().setZoom(6);
        // The center is the plain average of the two points; e.g. origin (-23.5, -46.6) and
        // destination (-22.9, -43.2) give (-23.2, -44.9).
        mapView.getController().setCenter(new GeoPoint((origem.getLatitude() + destino.getLatitude()) / 2,
                (origem.getLongitude() + destino.getLongitude()) / 2));

        // One drawable is shared by both markers.
        Drawable icone = getResources().getDrawable(R.drawable.icon_cargas);
        for (GeoPoint ponto : new GeoPoint[]{origem, destino}) {
            Marker marker = new Marker(mapView);
            marker.setPosition(ponto);
            marker.setIcon(icone);
            // Anchor (0.5, 1.0) puts the bottom center of the icon on the point, so the tip of the
            // pin marks the place.
            marker.setAnchor(0.5f, 1.0f);
            mapView.getOverlays().add(marker);
        }

        // The early return above checks the child count of mapaLayout, so this must stay the only
        // place that adds a view to it.
        mapaLayout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mapaLayout.setVisibility(View.VISIBLE);
        // The button is hidden once the map shows, since a second press would return early.
        mapaButton.setVisibility(View.GONE);
    }

    /**
     * "lat,lng" as the freight list sends latlngorigem/latlngdestino.
     */
    private GeoPoint toGeoPoint(String latLng) {
        // Only the first two comma-separated parts are read. E.g. "-23.55, -46.63" gives (-23.55,
        // -46.63) after trimming. A string without a comma throws ArrayIndexOutOfBoundsException
        // and a non-number throws NumberFormatException; onPermissionsGranted catches both.
        String[] partes = latLng.split(",");
        return new GeoPoint(Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Each permission is judged on its own; with the single storage permission requested,
            // the loop runs once.
            for (int i = 0; i < permissions.length; i++) {
                PreferenceStore prefStore = new PreferenceStore(this);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // No rationale means "don't ask again"; remembered for requestStoragePermission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        prefStore.putValue(getLocalClassName(), getLocalClassName());
                    } else {
                        // A plain denial that may still be asked again clears the flag, so the
                        // next request shows the normal rationale.
                        prefStore.putValue(getLocalClassName(), "");
                    }
                } else {
                    // Any granted entry builds the map; the guard in onPermissionsGranted turns
                    // repeated calls into no-ops.
                    onPermissionsGranted();
                }
            }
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
        // Dismissed before super.onDestroy so a dialog that is still showing does not outlive its
        // window.
        dismissProgress();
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
