/*
 * A plugin that always enables transmission, shows no extra input fields (flags 0) and needs no
 * SMS permission. It sends through a DefaultBackendServiceIdTransmitter that reports back to this
 * plugin. No validator is set, so data is transmitted without checks.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

public class BackendServiceIdAssistancePlugin extends AssistancePlugin {

    protected BackendServiceIdAssistancePlugin(Context context) {
        super(context);

        mCallClickHandler = new DefaultCallClickHandler(context);
        mTransmitter = new DefaultBackendServiceIdTransmitter(context, this);
    }

    @Override
    public boolean isTransmissionEnabled() {
        return true;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public boolean needsSmsPermission() {
        return false;
    }
}
