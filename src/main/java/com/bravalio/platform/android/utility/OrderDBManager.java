package com.bravalio.platform.android.utility;

import android.content.Context;

import com.bravalio.platform.android.model.Order;

import java.util.ArrayList;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class OrderDBManager {

    public static ArrayList<Order> getAllOrders(Context context) {
        return new ArrayList<Order>();
    }
}
