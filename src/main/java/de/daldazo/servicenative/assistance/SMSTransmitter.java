/*
 * Shows a summary of the user, car and position, then on confirmation sends them as one multipart
 * SMS to a number taken from string resources. Data flows from transmit into fields, through the
 * summary dialog's buttons into onClick, and on to sendSMS. The send and delivery outcomes come
 * back through the two broadcast receivers, which exist only between onResume and onPause, so the
 * host must call those in pairs. A failed send ends in onError; a confirmed delivery ends in
 * handleServiceResponse, which reports result 0 and shows a confirmation that reuses the stored
 * user, so transmit must run first.
 */
package de.daldazo.servicenative.assistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.telephony.SmsManager;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SMSTransmitter extends DataTransmitter implements DialogInterface.OnClickListener {

    /**
     * These actions are used both for the PendingIntents built in sendSMS and for the
     * IntentFilters in onResume, so the two must match for the receivers to fire.
     */
    private static final String SENT="SMS_SENT";
    private static final String DELIVERED="SMS_DELIVERED";
    /**
     * These are set by transmit and read only after the dialog closes, by the positive button
     * handler and handleServiceResponse.
     */
    private Address mAddress;
    private JSONObject mUser;
    private JSONObject mCar;
    private LatLng mLocation;


    /**
     * Gets the send result of the first SMS part. Any code but RESULT_OK counts as failure;
     * success does nothing here because completion is signalled by delivery.
     */
    BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    break;
                default:
                    onError();
                    break;
            }
        }
    };

    /**
     * Gets the delivery report of the last part. RESULT_OK finishes the transmission,
     * RESULT_CANCELED reports an error, and any other code is ignored.
     */
    BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    handleServiceResponse(intent);
                    break;
                case Activity.RESULT_CANCELED:
                    onError();
                    break;
            }
        }
    };

    public SMSTransmitter(Context context, OnTransmissionListener listener) {
        super(context, listener);
    }

    /**
     * Stores the data so the later button callback can build the SMS, then shows the summary with
     * this object as its button listener. Nothing is sent until the user confirms.
     */
    @Override
    public void transmit(JSONObject user, JSONObject car, LatLng location, Address address) {
        this.mUser = user;
        this.mCar = car;
        this.mLocation = location;
        this.mAddress = address;

        SmsSummaryDialog.create(mContext)
                .withButtonClickListener(this)
                .withCar(mCar)
                .withUser(mUser)
                .withLocation(mLocation)
                .withAddress(mAddress)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive and negative buttons are handled; any other button index does nothing.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                onPositiveButtonClicked();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeButtonClicked();
                break;
        }
    }

    private void onNegativeButtonClicked() {
        // Cancel reports result 2 to the listener without sending anything or showing progress.
        mOnTransmissionListener.onTransmissionResult(2);
    }

    private void onPositiveButtonClicked() {
        // The recipient comes from a resource, not from the user data.
        String number = mContext.getString(R.string.assistance_sms_number);

        // With no location this stays empty, and its slot in the message is blank.
        String location = "";

        if(mLocation != null) {
            location = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
        }
        // Strips spaces and turns hyphens into commas, e.g. "12 - 34" becomes "12-34" and then
        // "12,34"; this also hits any minus sign in the converted text.
        location = location.replace(" ", "").replace("-", ",");

        String userPhone = mUser.optString("phone", "");
        String userName = mUser.optString("name", "");
        boolean deaf = mUser.optBoolean("deaf");
        // Deafness goes out as the single letter "g", and as an empty field otherwise.
        String deafstring = deaf ? "g" : "";
        String carVIN = mCar == null ? "" : mCar.optString("vin", "");

        // Fields are joined by "#" and a newline in a fixed order: name, phone, VIN, location,
        // deaf flag. Empty values keep their slot, so the positions never shift.
        String message = String.format("VW Service App#\n%s#\n%s#\n%s#\n%s#\n%s", userName, userPhone, carVIN, location, deafstring);
        sendSMS(number, message);
    }

    private void sendSMS(String phoneNumber, String message) {

        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();
        // The SMS manager splits a long text into parts; numParts sets the size both intent lists
        // must have.
        ArrayList<String> messages = sms.divideMessage(message);
        int numParts = messages.size();
        ArrayList<PendingIntent> sendPIs = new ArrayList<PendingIntent>(numParts),
                deliveredPIs = new ArrayList<PendingIntent>(numParts);
        //Sending is reported for the first part only, delivery for the last part only.
        sendPIs.add(sentPI);
        // With 3 parts the lists become [sentPI, null, null] and [null, null, deliveredPI], so
        // only one send and one delivery report arrive.
        for (int i = 1; i < numParts; i++) {
            sendPIs.add(null);
        }
        for (int i = 1; i < numParts; i++) {
            deliveredPIs.add(null);
        }
        deliveredPIs.add(deliveredPI);
        try {
            // Progress is shown only once the call returns without throwing.
            sms.sendMultipartTextMessage(phoneNumber, null, messages, sendPIs, deliveredPIs);
            onStarted();

        } catch (Exception ex) {
            // A throwing send is reported through onError, which also dismisses the progress
            // dialog.
            ex.printStackTrace();
            onError();
        }
    }

    private void onStarted() {
        // The dialog stays until handleServiceResponse or onError dismisses it.
        showTransmittingProgressDialog();
    }

    @Override
    protected void handleServiceResponse(Intent intent) {
        // Progress is hidden before the listener hears result 0, and then a confirmation quotes
        // the user's phone. Deaf users get a different message text.
        dismissTransmittingProgressDialog();

        mOnTransmissionListener.onTransmissionResult(0);

        String userPhone = mUser.optString("phone", "");
        boolean deaf = mUser.optBoolean("deaf");

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_success_sms_title);

        String message;

        if(deaf){
            message = mContext.getString(R.string.assistance_dialog_success_sms_message_deaf_s, userPhone);
        } else {
            message = mContext.getString(R.string.assistance_dialog_success_sms_message_s, userPhone);
        }
        builder.setMessage(message);

        // A null listener means OK only closes the dialog.
        builder.setNeutralButton(R.string.common_ok, null);
        builder.show();
    }

    @Override
    protected void onError() {
        // The progress dialog is dismissed before the base class handles the error.
        dismissTransmittingProgressDialog();
        super.onError();
    }

    @Override
    public void onResume(){
        // Reports that arrive while paused reach neither receiver, so this must run before a send
        // is started.
        mContext.registerReceiver(sentReceiver, new IntentFilter(SENT));
        mContext.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));
    }

    @Override
    public void onPause(){
        // This must follow a matching onResume, because Android throws when unregistering a
        // receiver that is not registered.
        mContext.unregisterReceiver(sentReceiver);
        mContext.unregisterReceiver(deliveredReceiver);
    }
}
