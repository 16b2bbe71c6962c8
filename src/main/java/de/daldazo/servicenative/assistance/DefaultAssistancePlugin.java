/*
 * A plugin with transmission disabled, no flags and no SMS need. Its overridden handleCallClick
 * always calls through the DefaultCallClickHandler in its own field, so the transmit-first dialog
 * never appears.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

public class DefaultAssistancePlugin extends AssistancePlugin {

    DefaultCallClickHandler mCallClickHandler;

    public DefaultAssistancePlugin(Context context) {
        super(context);
        mCallClickHandler = new DefaultCallClickHandler(context);
    }

    @Override
    public void handleCallClick() {
        mCallClickHandler.handleClick();
    }

    @Override
    public boolean isTransmissionEnabled() {
        return false;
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
