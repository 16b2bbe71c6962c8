package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * Shows the data about to be transmitted; Transmit and Cancel go to the button click listener as
 * its positive and negative buttons. Built in a chain: create(...).withUser(...)...show().
 */
public abstract class TransmitSummaryDialog {

    protected final Context mContext;
    protected JSONObject mUser;
    protected JSONObject mCar;
    protected LatLng mLocation;
    protected Address mAddress;
    protected DialogInterface.OnClickListener mListener;

    protected TransmitSummaryDialog(Context context) {
        mContext = context;
    }

    public TransmitSummaryDialog withButtonClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public TransmitSummaryDialog withUser(JSONObject user) {
        mUser = user;
        return this;
    }

    public TransmitSummaryDialog withCar(JSONObject car) {
        mCar = car;
        return this;
    }

    public TransmitSummaryDialog withLocation(LatLng location) {
        mLocation = location;
        return this;
    }

    public TransmitSummaryDialog withAddress(Address address) {
        mAddress = address;
        return this;
    }

    public abstract void show();

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected void updateTextView(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
