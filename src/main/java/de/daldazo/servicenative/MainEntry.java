/*
 * Routes start-up: if the stored terms revision is older than the terms_rev resource, it opens the
 * wizard; otherwise it opens the dashboard. It then finishes itself so it does not stay on the
 * back stack.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.wizard.Wizard;

public class MainEntry extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentTermsRevision = getResources().getInteger(R.integer.terms_rev);

        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);
        // A missing value counts as 0, so a fresh install sees the wizard whenever terms_rev is
        // above 0.
        int savedTermsRevision = prefs.getInt("SP_KEY_AGB_REV", 0);

        if(savedTermsRevision < currentTermsRevision){
            startActivity(new Intent(this, Wizard.class));
        }else{
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }
}
