/*
 * Shows a summary of what will be transmitted: the user's phone and name, the car's plate and VIN,
 * and the location as address lines or as converted coordinates. Both buttons report to mListener,
 * which is inherited from TransmitSummaryDialog together with the data fields.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.Utils;

public class BackendServiceIdSummaryDialog extends TransmitSummaryDialog{

    public BackendServiceIdSummaryDialog(Context context) {
        super(context);
    }

    public static BackendServiceIdSummaryDialog create(Context context) {
        return new BackendServiceIdSummaryDialog(context);
    }

    @Override
    public void show() {
        final View innerView = Utils.getThemedInflater(mContext).inflate(R.layout.breakdown_info_dialog_service_id, null, false);

        // optString with a "" default turns missing keys into empty text. mUser and mCar
        // themselves must be non-null.
        String phone = mUser.optString("phone", "");
        String name = mUser.optString("name", "");
        String vin = mCar.optString("vin", "");
        String plate = mCar.optString("plate", "");

        // A geocoded address takes precedence over raw coordinates. When both are null, the
        // address views keep their inflated content.
        if (mAddress != null) {
            ((TextView)innerView.findViewById(R.id.addressLine0)).setText(mAddress.getAddressLine(0));
            ((TextView)innerView.findViewById(R.id.addressLine1)).setText(mAddress.getAddressLine(1));
        } else if (mLocation != null) {
            // The coordinates are formatted by LocationConverter only when no address is
            // available.
            String address = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
            ((TextView)innerView.findViewById(R.id.addressLine0)).setText(address);
        }

        updateTextView((TextView)innerView.findViewById(R.id.phone), phone);
        updateTextView((TextView)innerView.findViewById(R.id.name), name);
        updateTextView((TextView)innerView.findViewById(R.id.carPlate), plate);
        updateTextView((TextView)innerView.findViewById(R.id.carVin), vin);

        // A section is hidden only when both of its fields are empty. For example, plate "" and a
        // non-empty VIN still leave the car section visible.
        if(TextUtils.isEmpty(plate) && TextUtils.isEmpty(vin)){
            innerView.findViewById(R.id.section_car).setVisibility(View.GONE);
        }else{
            innerView.findViewById(R.id.section_car).setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)){
            innerView.findViewById(R.id.section_user).setVisibility(View.GONE);
        }else{
            innerView.findViewById(R.id.section_user).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(innerView);
        builder.setTitle(R.string.assistance_dialog_summary_title);
        // Both buttons go to the same listener, which tells them apart by the which argument.
        builder.setPositiveButton(R.string.assistance_dialog_summary_button_transmit, mListener);
        builder.setNegativeButton(R.string.common_cancel, mListener);
        builder.show();
    }
}
