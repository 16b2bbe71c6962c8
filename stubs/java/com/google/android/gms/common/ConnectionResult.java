/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): Play
 * services are the phone's host and are not on these machines. Only what the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
