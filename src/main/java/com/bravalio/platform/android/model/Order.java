package com.bravalio.platform.android.model;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class Order {

    public int getOrderStatus() {
        return 0;
    }

    public String getTradeseq() {
        return "";
    }

    public String getOrderSn() {
        return "";
    }

    public String getUserId() {
        return "";
    }
}
