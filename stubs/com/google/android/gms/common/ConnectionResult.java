/*
 * Stand-in for Google Play services' ConnectionResult (not served by Maven Central): the two
 * status codes the app's code and GoogleApiAvailability's stand-in use.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
