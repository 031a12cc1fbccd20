/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served for the
 * support-v4 era): the result codes GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
