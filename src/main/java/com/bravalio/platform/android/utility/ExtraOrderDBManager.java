/*
 * Records a bank-transfer order number as a new extra_order row. A failing insert is only logged,
 * so callers cannot tell whether the row was written.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;

import com.bravalio.platform.android.Constant;

/**
 * The bank-transfer orders in extra_order: only their order_sn is kept.
 */
public class ExtraOrderDBManager {

    public static void insertExtraOrder(String orderSn) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        try {
            XinydDBManager.getInstance(Constant.activity).insert("extra_order", values);
        } catch (Exception e) {
            XinydUtils.logE("insert extra order failed: " + e.getMessage());
        }
    }
}
