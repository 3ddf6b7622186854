// STAND-IN for the Chartboost ads SDK: shows no ads; it records each call it gets (in order) and
// the app id and signature its session was started with.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
    /** The names of the calls received, e.g. "startSession", "onStart". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String appId;
    public static String appSignature;

    public static void startSession(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
        calls.add("startSession");
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onBackPressed() {
        calls.add("onBackPressed");
    }
}
