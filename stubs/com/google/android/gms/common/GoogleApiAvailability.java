package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Google Play services GoogleApiAvailability (play-services-base). The services the app uses
 * (Firebase messaging and the rest) are local stand-ins here too, so they are always reported available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
