package com.google.android.gms.common;

import android.content.Context;

// SKELETON: to be replaced by the core helper (stand-in for Google Play services)
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
