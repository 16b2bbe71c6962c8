/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric): the crash-report service is not reachable
 * from these machines, so starting its kits does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
