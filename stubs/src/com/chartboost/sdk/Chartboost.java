package com.chartboost.sdk;

import android.app.Activity;

// SKELETON: compile-only bodies, to be replaced by the core helper (stand-in for the Chartboost ads SDK)
public class Chartboost {
    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}
    public static void onBackPressed() {}
}
