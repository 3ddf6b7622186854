/*
 * Runs one Google Play purchase for a platform order and keeps its pay_order row in step. start
 * sets up the billing helper, then either saves a created row and launches the purchase flow, or,
 * with no good, searches the owned purchases for this order. Both paths end in deliver, which
 * marks the row paid, asks the platform to verify the receipt, consumes the purchase and marks the
 * row delivered. complete reports every outcome by toast and to the game's listener.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One platform order paid through Google Play. A new order (with its good) is saved in pay_order
 * and bought with the order id as developer payload; a resumed order (no good) delivers its owned
 * purchase. Paid purchases are verified by the platform, then consumed: status 1, 2, 3.
 */
public class GooglePlayPurchaseHelper implements IabHelper.OnIabPurchaseFinishedListener {

    private final Activity activity;
    private final String tradeSeq;
    private final String orderId;
    private final Goods good;
    private final String uid;
    /**
     * Null until start runs, so getmHelper returns null before that.
     */
    private IabHelper mHelper;

    public GooglePlayPurchaseHelper(Activity activity, String tradeSeq, String orderId, Goods good, String uid) {
        this.activity = activity;
        this.tradeSeq = tradeSeq;
        this.orderId = orderId;
        this.good = good;
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    public void start() {
        mHelper = new IabHelper(activity);
        if (!mHelper.startSetup()) {
            XinydToastUtil.showMessage(activity, XinydUtils.getWords("setupFailed"));
            XinydUtils.unlockBuyButtons();
            return;
        }
        if (good == null) {
            // Every owned purchase whose payload equals this order id is delivered, here on the
            // calling thread. A resumed order with no match does nothing further.
            for (IabHelper.Purchase purchase : mHelper.queryPurchases()) {
                if (orderId.equals(purchase.developerPayload)) {
                    deliver(purchase);
                }
            }
            return;
        }
        // The row is saved, and its write awaited, before the flow launches, so the later paid
        // update has a row to find.
        OrderDBManager.insertOrder(activity, new Order(uid, orderId, Order.STATUS_CREATED, good.getProduct_id(), "", tradeSeq));
        mHelper.launchPurchaseFlow(activity, good.getExtra(), PurchaseActivity.RC_REQUEST, this, orderId);
        XinydUtils.unlockBuyButtons();
    }

    @Override
    public void onIabPurchaseFinished(int response, final IabHelper.Purchase purchase) {
        // With no purchase, no row is updated, and the saved order keeps its created status.
        if (purchase == null) {
            complete(1, "purchaseFailed");
            return;
        }
        // deliver makes a network request and waits on database writes, so it runs on its own
        // thread rather than inside the billing callback.
        new Thread() {
            public void run() {
                deliver(purchase);
            }
        }.start();
    }

    /** Paid: the platform verifies the purchase and delivers the product, then it is consumed. */
    private void deliver(IabHelper.Purchase purchase) {
        // Marked paid with the receipt before verification, so a failed verify or consume leaves
        // the row at the paid status still holding the receipt.
        OrderDBManager.updateOrder(activity, orderId, Order.STATUS_PAID, purchase.originalJson);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("order_sn", orderId);
        params.put("trade_seq", tradeSeq);
        params.put("purchase_data", purchase.originalJson);
        params.put("signature", purchase.signature);
        try {
            JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("google_play_verify")));
            if (json.getInt("error_code") != 0) {
                complete(1, "offerFailed");
            } else if (!mHelper.consume(purchase)) {
                complete(1, "consumeFailed");
            } else {
                // Passing null keeps the receipt stored at the paid step.
                OrderDBManager.updateOrder(activity, orderId, Order.STATUS_DELIVERED, null);
                complete(0, "offerSuccess");
            }
        } catch (IOException e) {
            complete(1, "offerException");
        } catch (JSONException e) {
            complete(1, "offerFailed");
        }
    }

    /** Shows the result word and hands it to the game's Google Play listener, when one is set: 0 delivered, 1 failed. */
    private void complete(int errorCode, String word) {
        String msg = XinydUtils.getWords(word);
        XinydToastUtil.showMessage(activity, msg);
        if (Constant.mXinydGooglePlayPurchaseListener != null) {
            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(errorCode, msg);
        }
    }
}
