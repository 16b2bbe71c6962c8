package de.daldazo.servicenative.assistance;

import android.content.Context;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HotlineHelper;

/**
 * Sends the breakdown by SMS to the assistance centre: asks for the phone number and shows the
 * VIN, needs a phone number before it transmits, and calls through a choice of hotlines.
 */
public class SmsAssistancePlugin extends AssistancePlugin implements DataValidator.OnValidationCancelListener {

    protected SmsAssistancePlugin(Context context) {
        super(context);

        mValidator = new PhoneNumberValidator(context, this);
        mTransmitter = new SMSTransmitter(context, this);

        MultiCallClickHandler handler = new MultiCallClickHandler(context);
        handler.addButton(context, context.getString(R.string.assistance_call_button_breakdown), context.getString(R.string.assistance_hotline_number));
        handler.addButton(context, context.getString(R.string.assistance_call_button_service), HotlineHelper.getServiceNumber(context));
        mCallClickHandler = handler;
    }

    /**
     * The user gave up adding a phone number: the flow ends and resumeFlow has nothing to retry.
     */
    @Override
    public void onValidationCancel() {
        state = STATE_INACTIVE;
    }

    @Override
    public boolean isTransmissionEnabled() {
        return true;
    }

    @Override
    public int getFlags() {
        return FLAG_PHONE | FLAG_VIN;
    }

    @Override
    public boolean needsSmsPermission() {
        return true;
    }
}
