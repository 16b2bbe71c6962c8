/*
 * Wraps a Device so Gson serializes it under the key "Device".
 */
package de.daldazo.servicenative.push;

import android.content.Context;

public class Payload {

    Device Device;

    public Payload(Context context) {
        Device = new Device(context);
    }
}
