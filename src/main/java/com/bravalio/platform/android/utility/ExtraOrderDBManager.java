package com.bravalio.platform.android.utility;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class ExtraOrderDBManager {

    public static void insertExtraOrder(String orderSn) {
    }
}
