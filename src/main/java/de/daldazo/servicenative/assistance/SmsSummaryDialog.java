/*
 * Builds and shows the confirmation dialog for an SMS transmission. It fills a layout from the
 * user, car, location and address set on the base class, hides sections whose fields are all
 * empty, and switches the bottom note for deaf users. Both buttons route to the listener the
 * caller supplied.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.Utils;

public class SmsSummaryDialog extends TransmitSummaryDialog {


    public SmsSummaryDialog(Context context) {
        super(context);
    }

    /**
     * Static factory, so callers can chain the base class's with-setters before show.
     */
    public static SmsSummaryDialog create(Context context){
        return new SmsSummaryDialog(context);
    }

    @Override
    public void show() {

        // mUser is used directly, so a user must be set before show; mCar may be null and falls
        // back to empty strings.
        boolean deaf = mUser.optBoolean("deaf");
        LayoutInflater inflater = Utils.getThemedInflater(mContext);
        View innerView = inflater.inflate(R.layout.breakdown_info_dialog_sms, null, false);

        String userPhone = mUser.optString("phone", "");
        String userName = mUser.optString("name", "");
        String carVIN = mCar == null ? "" : mCar.optString("vin", "");
        String carPlate = mCar == null ? "" : mCar.optString("plate", "");

        ((TextView) innerView.findViewById(R.id.phone)).setText(userPhone);

        if (mAddress != null) {
            ((TextView) innerView.findViewById(R.id.addressLine0)).setText(mAddress.getAddressLine(0));
            ((TextView) innerView.findViewById(R.id.addressLine1)).setText(mAddress.getAddressLine(1));
        } else if (mLocation != null) {
            String location = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
            ((TextView) innerView.findViewById(R.id.addressLine0)).setText(location);
        }

        // Each field goes through the base class's updateTextView rather than a plain setText.
        updateTextView(((TextView) innerView.findViewById(R.id.phone)), userPhone);
        updateTextView(((TextView) innerView.findViewById(R.id.name)), userName);
        updateTextView(((TextView) innerView.findViewById(R.id.carPlate)), carPlate);
        updateTextView(((TextView) innerView.findViewById(R.id.carVin)), carVIN);

        // A section is hidden only when both of its fields are empty. A car with a plate but no
        // VIN still shows its section.
        if(TextUtils.isEmpty(carPlate) && TextUtils.isEmpty(carVIN)){
            innerView.findViewById(R.id.section_car).setVisibility(View.GONE);
        } else {
            innerView.findViewById(R.id.section_car).setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone)){
            innerView.findViewById(R.id.section_user).setVisibility(View.GONE);
        } else {
            innerView.findViewById(R.id.section_user).setVisibility(View.VISIBLE);
        }
        TextView deafView = ((TextView) innerView.findViewById(R.id.deaf));
        TextView infoCallbackView = ((TextView) innerView.findViewById(R.id.infoCallback));

        // The deaf flag toggles the marker line and picks which bottom note to show.
        if(deaf){
            deafView.setVisibility(View.VISIBLE);
            infoCallbackView.setText(R.string.assistance_dialog_summary_message_bottom_deaf);
        } else {
            deafView.setVisibility(View.GONE);
            infoCallbackView.setText(R.string.assistance_dialog_summary_message_bottom);
        }

        // The callback note is made visible in every case, whatever the layout default is.
        innerView.findViewById(R.id.infoCallback).setVisibility(View.VISIBLE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_summary_title);
        builder.setView(innerView);
        // Both buttons share mListener, which tells them apart by button index, as
        // SMSTransmitter.onClick does.
        builder.setPositiveButton(R.string.assistance_dialog_summary_button_transmit, mListener);
        builder.setNegativeButton(R.string.common_cancel, mListener);
        builder.show();
    }
}
