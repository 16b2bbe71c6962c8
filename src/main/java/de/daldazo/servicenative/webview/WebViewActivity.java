package de.daldazo.servicenative.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.daldazo.servicenative.BaseActivity;

/**
 * Shows the web page named by the extra "WebViewActivityUrl"; links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "WebViewActivityUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
