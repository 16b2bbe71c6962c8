package de.daldazo.servicenative.logbook;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.daldazo.servicenative.R;

/**
 * Explains why the logbook needs the location, then asks for it on behalf of the hosting screen
 * (request code 0), whose onRequestPermissionsResult goes on from there.
 */
public class LogbookLocationPermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logbook_permission_location_title)
                .setMessage(R.string.logbook_permission_location_message)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @TargetApi(23)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    }
                })
                .create();
    }
}
