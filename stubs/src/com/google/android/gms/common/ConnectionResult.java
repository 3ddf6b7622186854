package com.google.android.gms.common;

// SKELETON: to be replaced by the core helper (stand-in for Google Play services)
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
