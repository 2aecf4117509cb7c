/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the
 * outcome of a connection to Play services; only its SUCCESS code is read.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
