/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the
 * outcome of a connection to Play services.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
