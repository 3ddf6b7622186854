// STAND-IN for Google Play services' availability check: answers availability, which is
// SUCCESS unless a test sets it otherwise.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
