package com.bravalio.platform.android.fb;

import android.app.Activity;

// SKELETON: compile-only bodies, to be replaced by the facebook helper
public class FacebookWindow {

    public FacebookWindow(Activity activity, String siteUrl, String siteName) {
    }
}
