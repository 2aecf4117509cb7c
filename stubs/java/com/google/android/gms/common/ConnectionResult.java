/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the
 * outcome of a connection to Play services; only its type is used so far.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
