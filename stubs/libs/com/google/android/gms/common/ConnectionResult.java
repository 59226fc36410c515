/*
 * Stand-in for Google Play services' ConnectionResult (push is not rebuilt; see
 * GooglePlayServicesUtil). Only the code that the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /**
     * The real class also defines error codes such as SERVICE_MISSING.
     */
    public static final int SUCCESS = 0;
}
