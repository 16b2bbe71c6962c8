/*
 * The fragment itself is the positive button's listener; Cancel passes a null listener, so that
 * button only closes the dialog.
 */
package de.daldazo.servicenative.kiosk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.daldazo.servicenative.R;

/**
 * Asks before leaving the app; on yes it opens the "link" argument in another app.
 */
public class LeaveDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kiosk_leave_dialog_title)
                .setMessage(R.string.kiosk_leave_dialog_message)
                .setPositiveButton(R.string.common_ok, this)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The caller must put a "link" string into the arguments; Uri.parse turns it into the
        // ACTION_VIEW target and the system picks the app that handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("link"))));
    }
}
