/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api): Play services are the
 * phone's host and are not on these machines. Names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
