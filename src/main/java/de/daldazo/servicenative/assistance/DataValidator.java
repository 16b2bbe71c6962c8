package de.daldazo.servicenative.assistance;

import android.content.Context;

import org.json.JSONObject;

/**
 * Checks the data before it is transmitted. validate answers 0 when the data may go, otherwise a
 * code that resolve turns into what the user sees.
 */
public abstract class DataValidator {

    public interface OnValidationCancelListener {
        void onValidationCancel();
    }

    protected final Context mContext;
    protected final OnValidationCancelListener mOnValidationCancelListener;

    protected DataValidator(Context context, OnValidationCancelListener onValidationCancelListener) {
        mContext = context;
        mOnValidationCancelListener = onValidationCancelListener;
    }

    public abstract int validate(JSONObject user, JSONObject car);

    public abstract void resolve(int validationResultCode);
}
