/*
 * Sets up a WebView to show the banner page of a Fretes object. load() enables JavaScript, turns
 * zoom off, makes the background transparent and can fix the view's height from the altura value.
 * It then installs a client that hides the progress bar when a page finishes and sends link
 * navigations to the Browser activity. Last it clears the cache and loads the banner URL.
 */
package br.garverix.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.garverix.atividades.Browser;
import br.garverix.construtores.Fretes;

public class WebViewLoader {

    private WebView webView;
    private Fretes fretes;
    private Activity activity;
    private ProgressBar progressBar;
    private WebSettings settings;

    public WebViewLoader(Activity activity, View view, Fretes fretes, ProgressBar progressBar) {
        // The view must be a WebView, or this cast throws ClassCastException.
        this.webView = (WebView) view;
        this.fretes = fretes;
        this.activity = activity;
        this.progressBar = progressBar;
    }

    public WebViewLoader load() {
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // An empty altura keeps the layout's own height; any other value must be a whole number,
        // or parseInt throws NumberFormatException.
        if (!fretes.getAltura().equals("")) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            // For example, altura "120" at density 2.0 gives 120 * 2.0 + 0.5 = 240.5, which
            // truncates to 240 pixels.
            params.height = dpToPx(Integer.parseInt(fretes.getAltura()));
            webView.setLayoutParams(params);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Defers to the default handling, so the progress bar is hidden here only if
                // onPageFinished also runs.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // GONE also frees the space the progress bar took up in the layout.
                progressBar.setVisibility(View.GONE);
            }

            // Links opened inside the banner are shown in the app's own browser screen
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(activity, Browser.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                // Returning true stops the WebView from loading the URL itself, so the banner
                // stays on its page.
                return true;
            }
        });
        // Passing true also removes cached files on disk, so the banner is fetched again.
        webView.clearCache(true);
        webView.loadUrl(fretes.getBannerurl());
        // Returning this lets a caller chain load() with getWebView().
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel; for
        // example, 75 dp at density 1.5 gives 112.5 + 0.5 = 113.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
