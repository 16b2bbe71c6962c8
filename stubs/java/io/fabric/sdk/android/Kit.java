/*
 * Stand-in for Fabric (io.fabric.sdk.android.Kit): the crash-report service is not reachable from
 * these machines. A service that Fabric.with starts; the stand-in starts nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
