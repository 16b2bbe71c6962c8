/*
 * Holds the user, car, location and address data for one assistance request, and runs a small
 * state machine that decides whether calling may go ahead without a transmission first.
 * handleTransmitClick validates through mValidator and, if that passes, sends everything through
 * mTransmitter. The transmitter reports back through onTransmissionResult, which sets state.
 * handleCallClick reads that state to either call at once or show a dialog offering to transmit
 * first. Subclasses set the transmitter, validator and call handler in their constructors. The
 * setters must run before handleTransmitClick, because the data is read at that moment.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;

import org.json.JSONObject;

public abstract class AssistancePlugin implements DataTransmitter.OnTransmissionListener, DialogInterface.OnClickListener {

    /**
     * Bit flags returned by getFlags and combined with OR: FLAG_PHONE | FLAG_VIN gives 3, and
     * BreakExtLocationFragment.setFlags then shows both the phone and the VIN field.
     */
    public static final int FLAG_PHONE = 1;
    public static final int FLAG_VIN = 1 << 1;

    /**
     * Written by handleTransmitClick and onTransmissionResult, and read by handleCallClick and
     * resumeFlow.
     */
    protected static final int STATE_INACTIVE = 0;
    protected static final int STATE_BEFORE_VALIDATION = 2;
    protected static final int STATE_BEFORE_TRANSMISSION = 3;
    protected static final int STATE_TRANSMISSION_SUCCESS = 4;
    protected static final int STATE_TRANSMISSION_ERROR = 5;

    private JSONObject mUser;
    private JSONObject mCar;
    protected Address mAddress;
    protected LatLng mLocation;

    protected final Context mContext;
    protected DataTransmitter mTransmitter;
    protected DataValidator mValidator;
    protected CallClickHandler mCallClickHandler;

    protected int state;

    protected AssistancePlugin(Context context){
        mContext = context;
        state = STATE_INACTIVE;
    }

    public void setUserData(JSONObject user){
        this.mUser = user;
    }

    public void setCarData(JSONObject car) {
        this.mCar = car;
    }

    public void setAddress(Address address){
        this.mAddress = address;
    }

    public void handleCallClick(){
        // Calls straight away when transmission is disabled or a transmission has finished,
        // whether it succeeded or failed. For example, with transmission enabled and state
        // STATE_BEFORE_TRANSMISSION, the dialog is shown instead.
        if (!isTransmissionEnabled() || state == STATE_TRANSMISSION_SUCCESS || state == STATE_TRANSMISSION_ERROR) {
            mCallClickHandler.handleClick();
        }else{
            showMissingTransmissionDialog();
        }
    }

    protected void showMissingTransmissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_not_yet_transmitted_title);
        String message = mContext.getString(R.string.assistance_dialog_not_yet_transmitted_message);
        builder.setMessage(message);
        // The plugin itself listens to both buttons: positive starts a transmission and negative
        // calls anyway (see onClick).
        builder.setPositiveButton(R.string.assistance_dialog_not_yet_transmitted_button_transmit, AssistancePlugin.this);
        builder.setNegativeButton(R.string.assistance_dialog_not_yet_transmitted_button_just_call, AssistancePlugin.this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                handleTransmitClick();
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                mCallClickHandler.handleClick();
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                break;
        }
    }

    public void handleTransmitClick(){
        if (mValidator != null) {
            //validate
            state = STATE_BEFORE_VALIDATION;
            int result = mValidator.validate(mUser, mCar);
            //resolve
            if(result != 0){
                mValidator.resolve(result);
                return;
            }
        }

        //transmit
        state = STATE_BEFORE_TRANSMISSION;
        if(mTransmitter != null) {
            mTransmitter.transmit(mUser, mCar, mLocation, mAddress);
        }
    }

    public void resumeFlow() {
        // Only an interrupted validation is resumed; every other state is left alone.
        switch (state) {
            case STATE_BEFORE_VALIDATION:
                handleTransmitClick();
                break;
        }
    }

    public void setLocation(LatLng location) {
        mLocation = location;
    }

    @Override
    public void onTransmissionResult(int result) {
        // Transmitter codes map as follows: 0 sets success, 1 sets error, 2 goes back to inactive,
        // and 3 runs handleCallClick under the unchanged current state. Any other code is ignored.
        switch (result) {
            case 0:
                state = STATE_TRANSMISSION_SUCCESS;
                break;
            case 1:
                state = STATE_TRANSMISSION_ERROR;
                break;
            case 2:
                state = STATE_INACTIVE;
                break;
            case 3:
                handleCallClick();
        }
    }

    public abstract boolean isTransmissionEnabled();

    public abstract int getFlags();

    /**
     * Lifecycle calls are passed on to the transmitter only when one exists.
     */
    public void onResume() {
        if(mTransmitter != null) {
            mTransmitter.onResume();
        }
    }

    public void onPause() {
        if(mTransmitter != null) {
            mTransmitter.onPause();
        }
    }

    public abstract boolean needsSmsPermission();
}
