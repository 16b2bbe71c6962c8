/*
 * Builds the dialog for calling a service hotline, with a layout chosen by the device_country
 * string resource. Most countries get a single-number dialog with call-now and call-later buttons.
 * "CN" and "SA" get a list of buttons, and each button dials its own number. Every call goes
 * through ACTION_DIAL with a tel: URI and uses ACTION_VIEW as the alternative.
 */
package de.daldazo.servicenative.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceButton;
import de.daldazo.servicenative.utils.HotlineHelper;
import de.daldazo.servicenative.utils.Utils;

import java.util.Locale;

public class HotlineDialogFactory {

    public static Dialog create(Context context, String tel) {

        // Every dialog and button below is built on this themed context.
        context = Utils.getThemedContext(context);

        Dialog dialog;

        // Upper-casing with Locale.US makes "cn" match "CN" whatever the device locale is.
        switch (context.getString(R.string.device_country).toUpperCase(Locale.US)) {

            case "CN":
                dialog = createChineseDialog(context);
                break;
            case "SA":
                dialog = createSaudiArabiaDialog(context);
                break;
            default:
                // Only this branch uses tel, and only this branch can make create return null.
                dialog = createDefaultDialog(context, tel);
                break;

        }

        return dialog;
    }

    @SuppressLint("StringFormatInvalid")
    private static Dialog createDefaultDialog(final Context context, final String tel) {
        // A null or empty tel falls back to HotlineHelper.getServiceNumber. If that gives "", no
        // dialog is built and create returns null.
        final String telNumber = TextUtils.isEmpty(tel) ? HotlineHelper.getServiceNumber(context) : tel;
        if (!"".equals(telNumber)) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(R.string.service_customer_dialog_call_title);
            // The number fills the message's format argument; the SuppressLint annotation turns
            // off lint's check of this format string.
            b.setMessage(context.getString(R.string.service_customer_dialog_call_message_s, telNumber));
            b.setNegativeButton(R.string.common_dialog_call_button_call_later, null);
            b.setPositiveButton(R.string.common_dialog_call_button_call_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL opens the dialer with the number filled in. When no app handles
                    // it, the same tel: URI is sent with ACTION_VIEW instead.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
                    if (!Utils.isIntentResolvable(context, callIntent)) {
                        callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + telNumber));
                    }
                    context.startActivity(callIntent);
                }
            });
            return b.create();
        } else {
            return null;
        }
    }

    @SuppressLint("InflateParams")
    private static Dialog createChineseDialog(Context context) {
        // Inflated without a parent; the buttons added below appear in the order they are added.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.multi_call_dialog, null, false);
        layout.addView(createButton(context, context.getString(R.string.china_dialog_call_button_vw), HotlineHelper.getServiceNumber(context)));
        // This second button dials a fixed number, not the one from HotlineHelper.
        layout.addView(createButton(context, context.getString(R.string.china_dialog_call_button_phaeton), "4000000000"));
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.service_customer_dialog_call_title);
        b.setView(layout);
        b.setNegativeButton(R.string.common_cancel, null);
        return b.create();
    }

    @SuppressLint("InflateParams")
    private static Dialog createSaudiArabiaDialog(Context context) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.multi_call_dialog, null, false);
        // Here the fixed number comes first and the HotlineHelper number second.
        layout.addView(createButton(context, "Northern Motors", "800 00 00000"));
        layout.addView(createButton(context, "Southern Motors", HotlineHelper.getServiceNumber(context)));
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.service_customer_dialog_call_title);
        b.setView(layout);
        b.setNegativeButton(R.string.common_cancel, null);
        return b.create();
    }

    /**
     * Each click dials the button's number, passing ACTION_VIEW to Utils.startActivityWithFallBack
     * as the fallback action. The dialog stays open, and only the cancel button closes it.
     */
    private static Button createButton(final Context context, String title, final String number) {
        TypefaceButton button = new TypefaceButton(Utils.getThemedContext(context));
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                Utils.startActivityWithFallBack(context, callIntent, Intent.ACTION_VIEW);
            }
        });
        return button;
    }
}
