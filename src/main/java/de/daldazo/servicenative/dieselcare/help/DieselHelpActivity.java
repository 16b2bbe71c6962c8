/*
 * Shows a static help screen with its own title.
 */
package de.daldazo.servicenative.dieselcare.help;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

/**
 * Explains where to find the VIN.
 */
public class DieselHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diesel_care_help_activity);
        setTitle(R.string.diesel_care_help_title);
    }
}
