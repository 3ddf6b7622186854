package com.bravalio.platform.android.google;

import android.content.Intent;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class IabHelper {

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
