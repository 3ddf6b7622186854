package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.google.IabHelper;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class GooglePlayPurchaseHelper {

    public String getOrderId() {
        return "";
    }

    public IabHelper getmHelper() {
        return null;
    }
}
