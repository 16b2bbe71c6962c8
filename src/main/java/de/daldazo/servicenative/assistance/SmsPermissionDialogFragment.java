package de.daldazo.servicenative.assistance;

import static android.Manifest.permission.SEND_SMS;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import de.daldazo.servicenative.R;

/**
 * Explains why the breakdown is sent by SMS, then asks for the permission; the activity goes on
 * with the transmission once it is granted.
 */
public class SmsPermissionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.assistance_dialog_sms_permission_title)
                .setMessage(R.string.assistance_dialog_sms_permission_message)
                .setPositiveButton(R.string.common_ok, this)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        getActivity().requestPermissions(new String[]{ SEND_SMS }, 0);
    }
}
