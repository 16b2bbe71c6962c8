/*
 * Hosts the dashboard screen. On creation it starts the push registration or unregistration
 * service according to the stored preference, and shows the diesel care popup at most once. On
 * each resume it subscribes to page changes of the pager fragment in the grid container, so that
 * swiping moves the parallax background of the fragment in the multipurpose container in step.
 */
package de.daldazo.servicenative.dashboard;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.multi.DefaultFragment;
import de.daldazo.servicenative.dieselcare.DieselCarePopupFragment;
import de.daldazo.servicenative.push.RegistrationIntentService;
import de.daldazo.servicenative.push.UnRegistrationIntentService;
import de.daldazo.servicenative.utils.Utils;

public class DashboardActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Preference key that records that the popup has been shown; it is written as soon as the
     * dialog is shown.
     */
    public static final String DIESEL_CARE_POPUP_SHOWN = "DieselCarePopupShown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Registers only when Play Services are available and push is enabled; if push is enabled
        // but Play Services are missing, neither service starts.
        if (Utils.checkPlayServices(this) &&
                prefs.getBoolean("push_enabled", false)) {
            // Start IntentService to register this application for push messages.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else if (!prefs.getBoolean("push_enabled", false) && prefs.contains(RegistrationIntentService.PUSH_TOKEN)) {
            startService(new Intent(this, UnRegistrationIntentService.class));
        }

        // Requires both the build's has_diesel_care flag and the shown flag still being unset.
        if(getResources().getBoolean(R.bool.has_diesel_care) &&
                !prefs.getBoolean(DIESEL_CARE_POPUP_SHOWN, false)) {
            DialogFragment dialogFragment = (DialogFragment) DieselCarePopupFragment.instantiate(this, DieselCarePopupFragment.class.getName());
            dialogFragment.show(getFragmentManager(), "DieselCarePopupFragment");
            // Set right after showing, so even a popup dismissed at once stays marked and does not
            // return on the next launch.
            prefs.edit().putBoolean(DIESEL_CARE_POPUP_SHOWN, true).apply();
        }
    }

    /**
     * Runs on every resume and sets this activity again as the page listener of the grid's
     * PagerFragment.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        ((PagerFragment)getFragmentManager().findFragmentById(R.id.grid)).setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Turns the fractional page position into a percent for scrollTo at 50 per page, e.g. page
        // 1 half-swiped towards page 2 gives 1.5 * 50 = 75, and resting on page 2 gives 100.
        float value = position + positionOffset;
        ((DefaultFragment)getFragmentManager().findFragmentById(R.id.multipurpose)).scrollTo(value * 50f);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
