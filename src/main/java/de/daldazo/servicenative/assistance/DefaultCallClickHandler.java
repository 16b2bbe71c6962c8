/*
 * Call button handler that asks before dialling: a confirmation dialog shows the hotline number,
 * and only its positive button opens the dialer.
 */
package de.daldazo.servicenative.assistance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.daldazo.servicenative.R;

/**
 * Offers to call the breakdown hotline now or later.
 */
public class DefaultCallClickHandler extends CallClickHandler implements DialogInterface.OnClickListener {

    private final Context mContext;
    private final String mNumber;

    public DefaultCallClickHandler(Context context) {
        mContext = context;
        // Read once here; the dialog text and the dialled number both use this value.
        mNumber = context.getString(R.string.assistance_hotline_number);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void handleClick() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.assistance_dialog_call_title)
                .setMessage(mContext.getString(R.string.assistance_dialog_call_message_s, mNumber))
                .setPositiveButton(R.string.assistance_dialog_common_button_call_now, this)
                .setNegativeButton(R.string.assistance_dialog_common_button_call_later, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has this listener, so which is not checked; call later just
        // closes the dialog.
        callNumber(mContext, mNumber);
    }
}
