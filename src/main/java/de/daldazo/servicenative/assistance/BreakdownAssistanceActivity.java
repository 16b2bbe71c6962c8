/*
 * Wires the plugin from AssistancePluginFactory to the call button and to the location fragment,
 * which it configures from the plugin's flags and its transmission switch. Every click first
 * copies fresh user, car, location and address data from the fragment into the plugin, then routes
 * to transmit or call. On API 23 and above, a plugin that needs SMS must have SEND_SMS granted
 * first. The transmission is retried in onRequestPermissionsResult once the user grants it.
 */
package de.daldazo.servicenative.assistance;

import static android.Manifest.permission.SEND_SMS;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

import java.util.Locale;

public class BreakdownAssistanceActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private AssistancePlugin mPlugin;
    private BreakExtLocationFragment mLocationFragment;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.breakdown_activity);

        setTitle(R.string.assistance_title);

        mPlugin = AssistancePluginFactory.getInstance(this);

        final View call = findViewById(R.id.call);
        call.setOnClickListener(this);

        mLocationFragment = (BreakExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragment.setOnTransmitClickListener(this);
        mLocationFragment.setOnMapReadyListener(this);
        mLocationFragment.setFlags(mPlugin.getFlags());
        mLocationFragment.setTransmitEnabled(mPlugin.isTransmissionEnabled());

        // Lowercasing with Locale.US keeps the comparison independent of the device locale. "za"
        // turns on the coordinate display.
        String country = getString(R.string.device_country).toLowerCase(Locale.US);
        if ("za".equals(country)) {
            mLocationFragment.setAlwaysShowCoordinates(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlugin.onResume();
        // User data is refreshed on every resume, so the plugin sees any phone the fragment
        // restored.
        updateUserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlugin.onPause();
    }

    private void updateCarData(){
        mPlugin.setCarData(mLocationFragment.getCar());
    }

    private void updateUserData() {
        mPlugin.setUserData(mLocationFragment.getUser());
    }

    private void updateLocation() {
        mPlugin.setLocation(mLocationFragment.getLocation());
        mPlugin.setAddress(mLocationFragment.getAddress());
    }

    @Override
    public void onClick(View v) {
        // Refreshing before dispatch lets the plugin see the latest field edits and map position,
        // for both buttons.
        updateUserData();
        updateCarData();
        updateLocation();

        switch (v.getId()) {
            case R.id.transmit:
                // The check runs only on API 23 and above; otherwise, or when the plugin needs no
                // SMS, the transmission starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPlugin.needsSmsPermission() && checkSelfPermission(SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (shouldShowRequestPermissionRationale(SEND_SMS)) {
                        DialogFragment newFragment = (DialogFragment) DialogFragment.instantiate(BreakdownAssistanceActivity.this, SmsPermissionDialogFragment.class.getName());
                        newFragment.show(getFragmentManager(), "SmsPermissionDialogFragment");
                    } else {
                        // Request code 0; onRequestPermissionsResult does not look at the code.
                        requestPermissions(new String[]{ SEND_SMS }, 0);
                    }
                } else {
                    mPlugin.handleTransmitClick();
                }
                break;
            case R.id.call:
                mPlugin.handleCallClick();
                break;
            default:
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Found permission to send SMS, try again transmit
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (SEND_SMS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mPlugin.handleTransmitClick();
                break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        int actionBarSize = 0;
        final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        
        // The bottom padding is the fragment height minus the logo height: for example, 200 px and
        // 40 px give 160 px.
        googleMap.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.break_location_fragment_height) - getResources().getDimensionPixelSize(R.dimen.google_logo_height));
    }
}
