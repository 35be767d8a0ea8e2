/*
 * Displays the web address passed in the launching Intent inside a WebView, with a title, address
 * text, progress bar, reload, settings popup and close control. Each link the page follows goes
 * through handleUrlScheme first: market links open the store app, or a store web page when no app
 * takes them, and class links open an app screen by class name with values read from
 * PreferenceStore; other links load in place. currentUrl is the shared state that the click
 * handlers, the WebViewClient and handleUrlScheme read or write, so it must be set before
 * handleUrlScheme runs.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.configuracoes.PopupHelper;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.preferences.PreferenceStore;

import com.google.analytics.tracking.android.EasyTracker;

public class Browser extends AppCompatActivity {

	private PreferenceStore prefs;
	private TextView bannerTitle;
	private TextView urlText;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView settingsIcon;
	private ImageView reloadIcon;
	private LinearLayout closeLayout;
	private String currentUrl;
	private String lastUrl;
	private String backTarget = "";
	private String token = "";
	/**
	 * Tracks whether the settings popup is shown, so each tap on the icon alternates between
	 * showing and dismissing it.
	 */
	private boolean menuOpen = false;


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_browser);

		prefs = new PreferenceStore(this);
		this.progressBar =(ProgressBar) findViewById(R.id.progress_bar);
		this.settingsIcon =(ImageView) findViewById(R.id.ivSettigns);
        this.reloadIcon = (ImageView) findViewById(R.id.ivReload);
        this.closeLayout = (LinearLayout) findViewById(R.id.llClose);
        this.bannerTitle = (TextView) findViewById(R.id.tvNomeBanner);
		this.urlText = (TextView) findViewById(R.id.tvUrl);

		Intent intent = getIntent();
		// The launching Intent must carry extras with a "url" entry; it becomes the first page and
		// the first value of currentUrl.
		this.currentUrl = intent.getExtras().getString("url");
		this.backTarget = intent.getStringExtra("voltar");
		this.token = prefs.getValue("token");

	    settingsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!menuOpen) {
					PopupHelper.showPopup(Browser.this, settingsIcon, currentUrl, currentUrl);
					menuOpen = true;
				}else{
					PopupHelper.dismissPopup(settingsIcon);
					menuOpen = false;
				}
			}
		});

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty "voltar" extra just closes this screen; any other value opens
                // ActivityAbertura first and then closes.
                if(backTarget != null){
					if(!backTarget.equals("")){
						Intent intent = new Intent(Browser.this, ActivityAbertura.class);
						startActivity(intent);
						finish();
					}else{
						finish();
					}
				}else{
					finish();
				}
			}
		});

		this.webView = (WebView) findViewById(R.id.wvBrowser);
		this.webView.getSettings().setJavaScriptEnabled(true);

		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)   {

				// currentUrl must hold the new link before handleUrlScheme runs, because that
				// method reads the field, not the url argument.
				currentUrl = url;

				// A link handled here (or refused) is not loaded: the page stays
				if (handleUrlScheme(view)) {
					// Puts currentUrl back to the page still shown, so reload and the popup keep
					// pointing at it.
					currentUrl = view.getUrl();
					return true;
				}

				lastUrl = currentUrl;
				// Only links the WebView goes on to load update the address text.
				urlText.setText(currentUrl);

				return false;
			}
		});

		// Nothing has loaded yet, so view.getUrl() is null inside handleUrlScheme and its host
		// check is skipped; a market or class address given in the Intent is handled without
		// loading any page.
		if (!handleUrlScheme(this.webView)) {
			this.webView.loadUrl(currentUrl);
		}
		this.urlText.setText(currentUrl);
		this.progressBar.setProgress(0);
		this.progressBar.setMax(100);

		this.reloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.loadUrl(currentUrl);
			}
		});

		// Atualiza o titulo da pagina e a barra de progresso.
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				if(title != null && title.length() > 0){
					bannerTitle.setText(title);
				}else{
					// An empty or missing page title falls back to this fixed text.
					bannerTitle.setText("Web Page");
				}
			}
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar hides once a load reports 100 and shows again as soon as a later load
				// reports less.
				if(progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	public boolean handleUrlScheme(WebView view){

		// Returns true when the address was dealt with here and the WebView must not load it,
		// false for any other scheme such as http or https.
		if( Uri.parse(currentUrl).getScheme().equals("market")){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(currentUrl));
				((Activity)view.getContext()).startActivity(intent);
				finish();
			} catch(ActivityNotFoundException e){
				Uri uri = Uri.parse(currentUrl);
				view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery() );
			}
			return true;

		}else if( Uri.parse(currentUrl).getScheme().equals("class") ){

			// Only the address the app opened with, or a page of the app's own server, may open
			// the app's screens with the session
			String page = view.getUrl();
			// Hosts must match exactly; a link from a page on any other host gets true back, so it
			// is swallowed and nothing opens.
			if (page != null && !Uri.parse(new ServerConfig(this).getBaseUrl()).getHost().equals(Uri.parse(page).getHost())) {
				return true;
			}

			PreferenceStore prefs = new PreferenceStore(Browser.this);

			String token = prefs.getValue("token");

			String localizacao = prefs.getValue("localizacao");

			String keyListagem = prefs.getValue("keylistagem");

			String keyDetalhes = prefs.getValue("keydestalhes");

			String keyMapaFrete = prefs.getValue("keymapafrete");

			try {
				Intent intent = new Intent(Browser.this, Class.forName(currentUrl.replace("class://", "")));
				//Adicionar os parâmetros necessários.
				intent.putExtra("token", token);
				intent.putExtra("localizacao", localizacao);
				intent.putExtra("keyListagem", keyListagem);
				intent.putExtra("keyDestalhes", keyDetalhes);
				intent.putExtra("keyMapaFrete", keyMapaFrete);

				startActivity(intent);
				// On success this screen closes; when the class or activity is not found the
				// method still returns true, so the current page stays.
				finish();
			} catch (ClassNotFoundException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;

		}

		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back first walks the WebView's own history and closes the screen only when
					// no earlier page is left.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
					return true;
			}

		}
		return super.onKeyDown(keyCode, event);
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
