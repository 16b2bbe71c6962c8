/*
 * Shared base of the transmitters. A subclass implements transmit, may call
 * showTransmittingProgressDialog while it waits and dismisses it before reporting a result.
 * onError reports code 1 and then offers a call, which reports code 3 on top. onResume and onPause
 * are empty hooks for subclasses that need to listen only while the screen is visible.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;

import org.json.JSONObject;

/**
 * Sends the breakdown data somewhere and reports the outcome to its listener: 0 success, 1 error,
 * 2 cancelled, 3 the user wants to call instead.
 */
public abstract class DataTransmitter {

    public interface OnTransmissionListener {
        void onTransmissionResult(int result);
    }

    protected final Context mContext;
    protected final OnTransmissionListener mOnTransmissionListener;

    /**
     * At most one progress dialog is tracked; it is null whenever none is showing.
     */
    private ProgressDialog mProgressDialog;

    protected DataTransmitter(Context context, OnTransmissionListener listener) {
        mContext = context;
        mOnTransmissionListener = listener;
    }

    public abstract void transmit(JSONObject user, JSONObject car, LatLng location, Address address);

    /**
     * The answer of a successful transmission.
     */
    protected abstract void handleServiceResponse(Intent intent);

    /**
     * Reports the error first, so that the dialog's call button finds the flow ended and calls.
     */
    protected void onError() {
        // The negative button adds no further result, so a cancelled error dialog leaves 1 as the
        // last code.
        mOnTransmissionListener.onTransmissionResult(1);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.assistance_dialog_error_title)
                .setMessage(R.string.assistance_dialog_error_message)
                .setPositiveButton(R.string.assistance_dialog_error_button_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent after 1 has already been reported, so the listener sees 1 and then
                        // 3 for one failed transmission.
                        mOnTransmissionListener.onTransmissionResult(3);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    void showTransmittingProgressDialog() {
        // Closes any earlier dialog first so that a second call does not leave one on screen that
        // nothing can dismiss.
        dismissTransmittingProgressDialog();
        // Indeterminate and not cancelable: the user cannot close it, only
        // dismissTransmittingProgressDialog does.
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.assistance_dialog_transmitting_message), true, false);
    }

    void dismissTransmittingProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * No-op defaults; subclasses override them when they need the lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
