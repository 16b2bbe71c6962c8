/*
 * Stand-in for Google Play services (com.google.android.gms.gcm.GoogleCloudMessaging): Play
 * services are the phone's host and are not on these machines.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    /** The scope of a push token (InstanceID.getToken). */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
