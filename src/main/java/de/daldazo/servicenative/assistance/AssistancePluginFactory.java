package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import de.daldazo.servicenative.R;

/**
 * Picks the breakdown flow from the flavour's resources and what the device can do: SMS where the
 * country has an assistance SMS number and the device can send SMS, otherwise the country's
 * breakdown backend where it has one, otherwise calling only.
 */
public class AssistancePluginFactory {

    public static AssistancePlugin getInstance(Context context) {
        if (!TextUtils.isEmpty(context.getString(R.string.assistance_sms_number))
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return new SmsAssistancePlugin(context);
        }
        if (context.getResources().getBoolean(R.bool.assistance_backend_enabled)) {
            return new BackendServiceIdAssistancePlugin(context);
        }
        return new DefaultAssistancePlugin(context);
    }
}
