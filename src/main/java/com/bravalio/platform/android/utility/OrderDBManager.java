/*
 * Stores and reads the Google Play order rows in pay_order. insertOrder and updateOrder hand the
 * write to XinydDBManager, then poll through waitForStatus for the order_sn with the expected
 * status. A failed write returns before waiting, and neither a failure nor a timeout reaches the
 * caller beyond a log line. getAllOrders reads every row back as Order objects.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.Order;

import java.util.ArrayList;

/**
 * The Google Play orders in pay_order. XinydDBManager writes in the background, so each write
 * here returns once its row reads back with the new status.
 */
public class OrderDBManager {

    public static void insertOrder(Context context, Order order) {
        ContentValues values = new ContentValues();
        values.put("user_id", order.getUserId());
        values.put("order_sn", order.getOrderSn());
        values.put("order_status", order.getOrderStatus());
        values.put("product_id", order.getProductId());
        values.put("purchase_data", order.getPurchaseData());
        values.put("trade_seq", order.getTradeseq());
        try {
            XinydDBManager.getInstance(context).insert("pay_order", values);
        } catch (Exception e) {
            XinydUtils.logE("insert order failed: " + e.getMessage());
            return;
        }
        waitForStatus(context, order.getOrderSn(), order.getOrderStatus());
    }

    /** Sets the order's status, and its purchase data when not null. */
    public static void updateOrder(Context context, String orderSn, int status, String purchaseData) {
        ContentValues values = new ContentValues();
        values.put("order_status", status);
        // A null purchaseData leaves the stored column unchanged; the delivered update relies on
        // this to keep the receipt saved at the paid step.
        if (purchaseData != null) {
            values.put("purchase_data", purchaseData);
        }
        try {
            XinydDBManager.getInstance(context).update("pay_order", values, "order_sn=?", new String[]{orderSn});
        } catch (Exception e) {
            XinydUtils.logE("update order failed: " + e.getMessage());
            return;
        }
        waitForStatus(context, orderSn, status);
    }

    public static ArrayList<Order> getAllOrders(Context context) {
        // Returns all rows of every user, in the order the query yields them. A failure part way
        // keeps the orders read so far, and an empty list comes back when none could be read.
        ArrayList<Order> orders = new ArrayList<Order>();
        try {
            Cursor c = XinydDBManager.getInstance(context).select("pay_order", null, null, null);
            while (c.moveToNext()) {
                orders.add(new Order(c.getString(c.getColumnIndex("user_id")),
                        c.getString(c.getColumnIndex("order_sn")),
                        c.getInt(c.getColumnIndex("order_status")),
                        c.getInt(c.getColumnIndex("product_id")),
                        c.getString(c.getColumnIndex("purchase_data")),
                        c.getString(c.getColumnIndex("trade_seq"))));
            }
            c.close();
        } catch (Exception e) {
            XinydUtils.logE("select orders failed: " + e.getMessage());
        }
        return orders;
    }

    /** Waits, at most 2 s, until the order reads back with the status. */
    private static void waitForStatus(Context context, String orderSn, int status) {
        try {
            // The status is matched as text, so status 2 becomes the argument "2". The true flag
            // and 200 tries go to XinydDBManager.await, whose result decides between returning
            // quietly and logging.
            if (XinydDBManager.getInstance(context).await("pay_order", "order_sn=? AND order_status=?",
                    new String[]{orderSn, String.valueOf(status)}, true, 200)) {
                return;
            }
        } catch (Exception e) {
            XinydUtils.logE(e.getMessage());
        }
        XinydUtils.logE("order " + orderSn + " not saved with status " + status);
    }
}
