package de.daldazo.servicenative.mycar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import de.daldazo.servicenative.R;

/**
 * Tells why a stored photo outside the app's folders needs the storage permission, then asks for
 * it on the host (request code 0, which the host's onRequestPermissionsResult loads the photo on).
 */
@TargetApi(Build.VERSION_CODES.M)
public class OldPhotoPermissionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mycar_permission_photo_title)
                .setMessage(R.string.mycar_permission_photo_message)
                .setPositiveButton(R.string.common_ok, this)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
    }
}
