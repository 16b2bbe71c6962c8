/*
 * Flow: transmit keeps the data and shows the summary dialog. Its positive button starts
 * BreakdownRequestService with the user's and car's fields and shows the blocking progress dialog.
 * The outcome arrives as a broadcast with ACTION_SUCCESS or ACTION_ERROR, which the receiver gets
 * only between onResume and onPause, so the owner has to forward both lifecycle calls. Success
 * reports code 0 and shows the service id; anything else goes to onError.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.services.BreakdownRequestService;

import org.json.JSONObject;

/**
 * Files the breakdown with the backend through BreakdownRequestService once the user confirms the
 * summary, and shows the service id ("esito") the backend answers.
 */
public class DefaultBackendServiceIdTransmitter extends DataTransmitter implements DialogInterface.OnClickListener {

    /**
     * Actions of the broadcasts carrying the service's outcome; the receiver's filter holds only
     * these two.
     */
    static final String ACTION_SUCCESS = "de.daldazo.service.ASSISTANCE_SUCCESS";
    static final String ACTION_ERROR = "de.daldazo.service.ASSISTANCE_ERROR";

    /**
     * Kept from transmit so that onClick can read them once the user confirms the summary.
     */
    private JSONObject mUser;
    private JSONObject mCar;
    private LatLng mLocation;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the filter holding two actions, anything other than success is ACTION_ERROR and
            // becomes an error.
            if (ACTION_SUCCESS.equals(intent.getAction())) {
                handleServiceResponse(intent);
            } else {
                onError();
            }
        }
    };

    public DefaultBackendServiceIdTransmitter(Context context, OnTransmissionListener listener) {
        super(context, listener);
    }

    @Override
    public void transmit(JSONObject user, JSONObject car, LatLng location, Address address) {
        mUser = user;
        mCar = car;
        mLocation = location;

        BackendServiceIdSummaryDialog.create(mContext)
                .withButtonClickListener(this)
                .withCar(car)
                .withUser(user)
                .withLocation(location)
                .withAddress(address)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or any button other than the positive one, ends the flow with code 2 and sends
        // nothing.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            mOnTransmissionListener.onTransmissionResult(2);
            return;
        }
        // optString gives an empty string for a missing key; a missing model_id goes out as -1 and
        // a missing mileage as 0.
        Intent intent = new Intent(mContext, BreakdownRequestService.class)
                .putExtra(BreakdownRequestService.EXTRA_KEY_NAME, mUser.optString("name"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_PHONE, mUser.optString("phone"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_EMAIL, mUser.optString("email"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_PLATE, mCar.optString("plate"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_VIN, mCar.optString("vin"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_REG_DATE, mCar.optString("reg_date"))
                .putExtra(BreakdownRequestService.EXTRA_KEY_MODEL_ID, mCar.optInt("model_id", -1))
                .putExtra(BreakdownRequestService.EXTRA_KEY_MILEAGE, mCar.optInt("mileage"));
        // Without a location the coordinate extras are left out entirely rather than sent as
        // zeros.
        if (mLocation != null) {
            intent.putExtra(BreakdownRequestService.EXTRA_KEY_LATITUDE, mLocation.latitude)
                    .putExtra(BreakdownRequestService.EXTRA_KEY_LONGITUDE, mLocation.longitude);
        }
        mContext.startService(intent);
        // The dialog cannot be cancelled, so it stays until a success or error broadcast dismisses
        // it.
        showTransmittingProgressDialog();
    }

    /**
     * Shows the service id, when the backend answered one, for the user to quote on the phone.
     */
    @Override
    protected void handleServiceResponse(Intent intent) {
        dismissTransmittingProgressDialog();
        // Success is reported before the service id dialog appears, so the listener does not wait
        // on the user's OK.
        mOnTransmissionListener.onTransmissionResult(0);

        // -1 marks a missing id. For example, esito 4711 is formatted into the _d message, while a
        // missing extra shows the generic message.
        int esito = intent.getIntExtra(BreakdownRequestService.JSON_KEY_ESITO, -1);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.assistance_dialog_success_service_id_title)
                .setMessage(esito == -1 ? mContext.getString(R.string.assistance_dialog_success_service_id_message)
                        : mContext.getString(R.string.assistance_dialog_success_service_id_message_d, esito))
                .setNeutralButton(R.string.common_ok, null)
                .show();
    }

    @Override
    protected void onError() {
        // Closes the blocking progress dialog before super shows the error dialog, which would
        // otherwise sit under it.
        dismissTransmittingProgressDialog();
        super.onError();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter(ACTION_SUCCESS);
        filter.addAction(ACTION_ERROR);
        // Registered here and removed in onPause, so broadcasts arriving while the screen is
        // paused are not received.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        mContext.unregisterReceiver(mReceiver);
    }
}
