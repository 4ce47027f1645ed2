package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services ConnectionResult (play-services-base): only the status code the app
 * compares against.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
