/*
 * Wizard page that shows the terms of use in a WebView loaded from the app's assets, picking a
 * version by the default locale's language. showNavigation returns false, so the Wizard shows its
 * accept view on this page. onSave writes the current terms revision to shared preferences, and
 * Wizard reads it to decide whether navigation starts dimmed.
 */
package de.daldazo.servicenative.wizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class TermsFragment extends WizardFragment {

    /**
     * Wizard reads the same key and compares the stored value with R.integer.terms_rev.
     */
    public static final String SP_KEY_TERMS_REV = "SP_KEY_AGB_REV";
    @Bind(R.id.web)
    WebView mWebView;
    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same preference file that Wizard reads.
        mPrefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        String languageCode = Locale.getDefault().getLanguage();
        String filename = getFileName(languageCode);
        if (filename != null) {
            mWebView.loadUrl("file:///android_asset/" + filename);
        }
        // A transparent background lets the layout behind the page show through.
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        getActivity().setTitle(R.string.legal_terms_of_use);
    }

    @Override
    public boolean showNavigation() {
        return false;
    }

    @Override
    public void onSave() {
        // Storing the current revision marks these terms as accepted. Raising terms_rev later
        // makes Wizard dim navigation again.
        int rev = getResources().getInteger(R.integer.terms_rev);
        mPrefs.edit().putInt(SP_KEY_TERMS_REV, rev).apply();
    }

    // localized terms asset if present, generic one otherwise
    private String getFileName(String languageCode) {
        try {
            // Lists the asset root. The sort is needed because binarySearch works only on a sorted
            // array. For example, language "de" returns "agb-de.html" if that file exists and
            // "agb.html" if not; an IOException also falls back to "agb.html".
            String[] assets = getActivity().getAssets().list("");
            Arrays.sort(assets);
            String fileName = String.format("agb-%s.html", languageCode);
            if (Arrays.binarySearch(assets, fileName) >= 0) {
                return fileName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "agb.html";
    }
}
