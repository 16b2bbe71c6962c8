/*
 * A call handler that shows a dialog with one button per added phone number. While roaming, if a
 * second hotline number is configured, it instead shows a message dialog offering to call that
 * number. Both dialogs are built once in the constructor and reused on every click.
 */
package de.daldazo.servicenative.assistance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HotlineHelper;

public class MultiCallClickHandler extends CallClickHandler {

    private final LinearLayout mLayout;
    private final AlertDialog mDomesticDialog;
    private final AlertDialog mInternationalDialog;
    private final Context mContext;

    /**
     * Usually you would instantiate an instance of this and add buttons with phone numbers using the {@link #addButton(Context, String, String)} method.
     * It will display a dialog with one button per phone number.
     */
    @SuppressLint({"InflateParams", "StringFormatInvalid"})
    public MultiCallClickHandler(final Context context) {
        mContext = context;
        // Inflated without a parent, hence the InflateParams suppression. addButton adds its
        // buttons to this layout, which serves as the dialog body.
        mLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.multi_call_dialog, null, false);
        mDomesticDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.assistance_dialog_call_title)
                .setView(mLayout)
                .setNegativeButton(R.string.common_cancel, null)
                .create();

        // An empty resource leaves mInternationalDialog null, so handleClick then always uses the
        // domestic dialog.
        String number = context.getString(R.string.assistance_hotline_number_2);
        if(!TextUtils.isEmpty(number)){
            String message = mContext.getString(R.string.assistance_dialog_call_message_s, number);
            mInternationalDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.assistance_dialog_call_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.assistance_dialog_common_button_call_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callNumber(context, number);
                        }
                    })
                    .setNegativeButton(R.string.assistance_dialog_common_button_call_later, null)
                    .create();
        }else {
            mInternationalDialog = null;
        }
    }

    /**
     * Add a label/number button.
     * @param label button title
     * @param number phone number to call
     */
    public void addButton(Context context, final String label, final String number) {
        // Each call adds a new button, even for a label or number already added.
        Button b = new Button(context);
        b.setText(label);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context passed to addButton, not mContext.
                callNumber(context, number);
            }
        });
        mLayout.addView(b);
    }

    @Override
    public void handleClick() {
        // while roaming, offer the second hotline number if one is configured
        if(HotlineHelper.isRoaming(mContext) && mInternationalDialog != null){
            mInternationalDialog.show();
        }else{
            mDomesticDialog.show();
        }
    }
}
