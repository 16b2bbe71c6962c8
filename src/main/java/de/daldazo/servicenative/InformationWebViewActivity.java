/*
 * Loads one bundled HTML page into a WebView, preferring the copy for the device language. The
 * title and an optional background come from the intent extras before the URL is built by
 * getFileName.
 */
package de.daldazo.servicenative;

import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows a bundled page: assets/<baseFileName>-<language>.html if present, else
 * assets/<baseFileName>.html. Extras: "title", "baseFileName", "background" (a drawable or colour
 * resource behind the page; 0 keeps the default).
 */
public class InformationWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_webview);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebView web = (WebView) findViewById(R.id.web);
        int background = getIntent().getIntExtra("background", 0);
        // Only a nonzero resource changes anything; zero leaves the web view as it is.
        if (background != 0) {
            // The web view becomes transparent so that the background resource set on the root
            // shows through the page.
            web.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            findViewById(R.id.information_root).setBackgroundResource(background);
        }
        web.loadUrl("file:///android_asset/" + getFileName(getIntent().getStringExtra("baseFileName")));
    }

    private String getFileName(String baseFileName) {
        // For example, baseFileName "legal" on a device set to German gives "legal-de.html".
        String localized = String.format("%s-%s.html", baseFileName, Locale.getDefault().getLanguage());
        try {
            // list("") lists only the top level of assets, so localized pages are found only
            // there.
            String[] assets = getAssets().list("");
            if (assets != null && Arrays.asList(assets).contains(localized)) {
                return localized;
            }
        } catch (IOException e) {
            // A failed listing falls through to the unlocalized page.
            e.printStackTrace();
        }
        return baseFileName + ".html";
    }
}
