/*
 * Reports PHONE_NUMBER_MISSING when the user JSON has no non-empty "phone", and returns 0
 * otherwise. resolve shows a dialog whose cancel button notifies the validation cancel listener.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import de.daldazo.servicenative.R;

import org.json.JSONObject;

public class PhoneNumberValidator extends DataValidator implements DialogInterface.OnClickListener {

    public final static int PHONE_NUMBER_MISSING = 1;

    private AlertDialog mDialog;

    protected PhoneNumberValidator(Context context, DataValidator.OnValidationCancelListener onValidationCancelListener) {
        super(context, onValidationCancelListener);
    }

    @Override
    public int validate(JSONObject user, JSONObject car) {
        // A null user counts as missing, and optString returns "" for an absent key.
        String phone = user != null ? user.optString("phone") : "";

        int result = 0;

        if(TextUtils.isEmpty(phone)){
            result = PHONE_NUMBER_MISSING;
        }

        return result;
    }

    @Override
    public void resolve(int validationResultCode) {
        // Other codes are ignored, and a second dialog is not opened while one is still showing.
        if(validationResultCode == PHONE_NUMBER_MISSING && (mDialog == null || !mDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(R.string.assistance_dialog_missing_phone_number_title);
            String message = mContext.getString(R.string.assistance_dialog_missing_phone_number_message);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.common_ok, this);
            builder.setNegativeButton(R.string.common_cancel, this);
            // The shown dialog is kept for the isShowing check above.
            mDialog = builder.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button only closes the dialog; only cancel notifies the listener.
        switch (which) {
            case AlertDialog.BUTTON_NEGATIVE:
                mOnValidationCancelListener.onValidationCancel();
                break;
        }
    }
}
