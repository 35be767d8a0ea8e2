/*
 * Shows freight on a map inside a screen opened with intent extras: a token, a radius, a plate, a
 * listing mode, two filter captions, a seven-value array and a check-in origin. Listing mode "1"
 * loads a server page into a WebView. Modes "2" and "3" start MapaTask with the array values and
 * the origin. showCityMap takes a Mapas result and, only in mode "3", builds an osmdroid map with
 * a radius circle and one marker per entry. Both kinds of map view are inserted at the top of the
 * same container layout, and the progress dialog handed to the task is dismissed on destroy.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.MapaList;
import br.garverix.construtores.Mapas;
import br.garverix.tasks.MapaTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class Mapa extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;

    // Variaveis
    private String token, radius, mapListing, plate, topFilter, endFilter, checkinOrigin;
    /**
     * Positional arguments for MapaTask; only the first seven are read, so modes 2 and 3 need at
     * least seven entries or indexing throws.
     */
    private String[] values;

    /**
     * Fixed positions 0 to 6 into values, in the order they are passed to MapaTask.
     */
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 2;
    private final int fourthIndex = 3;
    private final int fifthIndex = 4;
    private final int sixthIndex = 5;
    private final int seventhIndex = 6;

    /**
     * Created in onCreate and handed to MapaTask; hideProgressDialog dismisses it only while it is
     * showing, so repeated calls do nothing.
     */
    private ProgressDialog progressDialog;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maps);
        ButterKnife.bind(this);

        // Setando toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);

        Intent parametros = getIntent();
        token = parametros.getStringExtra("token");
        radius = parametros.getStringExtra("raio");
        plate = parametros.getStringExtra("placa");
        mapListing = parametros.getStringExtra("mapaListagem");
        topFilter = parametros.getStringExtra("filtroTop");
        endFilter = parametros.getStringExtra("filtroEnd");
        // getExtras() is called directly, so the launching intent must carry extras; a missing
        // "array" gives null, which only matters in modes 2 and 3.
        values = parametros.getExtras().getStringArray("array");
        checkinOrigin = parametros.getStringExtra("checkinOrigem");

        // Se existir o filtros, mostrar texto de informação
        if(topFilter != null && ! topFilter.trim().equals("")) {
            TextView textView = (TextView) findViewById(R.id.tvInfoFiltroTop);
            textView.setText(topFilter);
            textView.setVisibility(View.VISIBLE);
        }

        // Same check for the lower caption: null, empty or whitespace-only text leaves the view
        // hidden.
        if(endFilter != null && ! endFilter.trim().equals("")) {
            TextView textView = (TextView) findViewById(R.id.tvInfoFiltroEnd);
            textView.setText(endFilter);
            textView.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Carregando fretes...");

        // A null mode, or any value other than "1", "2" or "3", leaves the container empty.
        if(mapListing != null) {
            if (mapListing.equals("1")) {
                loadFretesWebView();
            }

            if (mapListing.equals("2") || mapListing.equals("3")) {
                // The seven array values followed by the check-in origin are passed as eight
                // string arguments, in this order.
                new MapaTask(this, progressDialog).execute(values[firstIndex],
                        values[secondIndex],
                        values[thirdIndex],
                        values[fourthIndex],
                        values[fifthIndex],
                        values[sixthIndex],
                        values[seventhIndex],
                        checkinOrigin
                );
            }
        }
    }

    /**
     * Mostrar marcações dos fretes
     */
    public void showCargoMarkers(ArrayList<MapaList> mapaReturnList, double latitude, double longitude){
        final MapView mapView = new MapView(this);

        // Tiles come from a single remote XYZ server, with zoom levels 3 to 12 and 256-pixel PNG
        // tiles.
        mapView.setTileSource(new org.osmdroid.tileprovider.tilesource.XYTileSource("",
            3, 12, 256, ".png", new String[] {"https://tiles.demo-server.example/"}));

        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        // radius is a whole number as text; null or non-numeric text throws NumberFormatException
        // here.
        int radiusNumber = Integer.parseInt(radius);

        // Wider searches zoom out: radius "250" gives zoom 6, while "200" or less gives zoom 8.
        if (radiusNumber > 200) {
            mapView.getController().setZoom(6);
        } else {
            mapView.getController().setZoom(8);
        }

        mapView.getController().setCenter(new GeoPoint(latitude, longitude));

        // Mostrar circulo e raio
        addRadiusCircle(mapView, latitude, longitude);

        Drawable icone = getResources().getDrawable(R.drawable.icon_cargas);

        // Each entry gets its own info window and marker; an empty list leaves only the circle on
        // the map.
        for (final MapaList item : mapaReturnList) {

            // The info window shows the entry's quantity when it opens, and a tap anywhere on it
            // closes it.
            MarkerInfoWindow infoWindow = new MarkerInfoWindow(R.layout.map_infownfow, mapView){
                @Override
                public void onOpen(final Object data) {
                    ((TextView) getView().findViewById(R.id.tvContent)).setText(String.valueOf(item.getQtd()));

                    getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }

                @Override public void onClose() {
                    // I have nothing to close/deallocate nor to stop in that kind of InfoWindow.
                }
            };

            Marker startMarker = new Marker(mapView);
            startMarker.setInfoWindow(infoWindow);
            // Coordinates arrive as strings; a null or unparsable latitude or longitude throws and
            // stops the loop.
            startMarker.setPosition(new GeoPoint(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
            startMarker.setIcon(icone);
            // Anchors the icon at its bottom centre, so its tip sits on the point.
            startMarker.setAnchor(0.5f, 1.0f);

            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener(){
                @Override
                public boolean onMarkerClick(Marker marker, MapView clickedMapView) {
                    // Closing every open window first keeps at most one info window visible at a
                    // time.
                    MarkerInfoWindow.closeAllInfoWindowsOn(mapView);
                    marker.showInfoWindow();
                    return false;
                }
            });

            mapView.getOverlays().add(startMarker);
        }

        LinearLayout layoutMapa = (LinearLayout) findViewById(R.id.mapDinamico);
        // Index 0 puts the map before any other children of the container.
        layoutMapa.addView(mapView, 0);
    }

    /**
     * Mostrar raio do circulo
     * @param mapView
     * @param latitude
     * @param longitude
     */
    private void addRadiusCircle(MapView mapView, double latitude, double longitude) {
        final org.osmdroid.views.overlay.Polygon circle = new org.osmdroid.views.overlay.Polygon(this);
        // The radius text is multiplied by 1000 to get the circle radius in metres: "50" gives a
        // 50,000 m circle around the centre.
        circle.setPoints(org.osmdroid.views.overlay.Polygon.pointsAsCircle(new GeoPoint(latitude, longitude), (Integer.parseInt(radius) * 1000)));
        // The 0x30 alpha makes the fill mostly transparent over the same red as the border.
        circle.setFillColor(Color.parseColor("#30F23E3E")); //inner
        circle.setStrokeColor(Color.parseColor("#F23E3E")); //border
        circle.setStrokeWidth(3.0f);

        // Added before the markers in showCargoMarkers, so it is drawn under them.
        mapView.getOverlays().add(circle);
    }

    /**
     * Mapa dos novos fretes enbarcador
     */
    public void loadFretesWebView() {
        final WebView webViewFretes = new WebView(this);
        webViewFretes.setWebViewClient(new WebViewClient());
        webViewFretes.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webViewFretes.getSettings();
        // JavaScript is enabled for the server page, and zoom is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(true);
        webViewFretes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        webViewFretes.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The token is appended to the query string without encoding.
        String urlMapa = new ServerConfig(this).getBaseUrl() + "maps/fretes.php?token=" + token;

        // Clearing the cache before loading makes each opening fetch the page again.
        webViewFretes.clearCache(true);
        webViewFretes.loadUrl(urlMapa);

        webViewFretes.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        LinearLayout layoutMapa = (LinearLayout) findViewById(R.id.mapDinamico);
        layoutMapa.addView(webViewFretes, 0);
    }

    /**
     * Parses the city centre from the result, and null or non-numeric coordinates throw; in mode 2
     * it returns after parsing and draws nothing.
     */
    public void showCityMap(Mapas mapaReturn){
        Double lat = Double.parseDouble(mapaReturn.getLatCidade());
        Double lng = Double.parseDouble(mapaReturn.getLngCidade());

        // mapListing is non-null here, since it is read in onCreate before the task is started.
        if(mapListing.equals("3")){
            showCargoMarkers(mapaReturn.getMapaList(), lat, lng);
        }
    }

    public void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The search item is hidden in onPrepareOptionsMenu, so this branch only consumes it.
        if(id == R.id.action_search){
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Opens Checkin with the same token and plate, then closes this screen.
            case R.id.action_menu:
                Intent intent = new Intent(Mapa.this, Checkin.class);
                intent.putExtra("token", token);
                intent.putExtra("placa", plate);
                startActivity(intent);
                finish();
                // segue para o tratamento padrão
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hiding search on every menu preparation keeps the shared main menu's search action off
        // this screen.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public void onDestroy(){
        // Dismissing here avoids leaving the dialog attached to a destroyed window.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session starts and stops with the visible lifetime of the screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
