/*
 * Wraps the Play in-app billing service for one-time products. startSetup binds the service and
 * must run first, since every other method uses the service field it sets. A purchase goes out
 * through launchPurchaseFlow, which remembers one request code and listener, and comes back
 * through handleActivityResult, which hands a parsed Purchase or an error code to that listener
 * once and then forgets it. queryPurchases and consume let callers find owned items and use them
 * up.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Talks to the Google Play billing service for in-app products: buys one through its buy screen,
 * lists the owned ones and consumes them.
 */
public class IabHelper {

    /**
     * Billing API version sent with every service call.
     */
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The end of a purchase flow: response 0 with the purchase, else the response and null. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int response, Purchase purchase);
    }

    /** One purchase as Google Play reports it. */
    public static class Purchase {
        public final String originalJson;
        public final String signature;
        public final String sku;
        public final String token;
        public final String developerPayload;

        /**
         * Parses the JSON first, so a malformed string throws JSONException before any field is
         * set; missing keys become empty strings through optString.
         */
        public Purchase(String originalJson, String signature) throws JSONException {
            JSONObject o = new JSONObject(originalJson);
            this.originalJson = originalJson;
            this.signature = signature;
            this.sku = o.optString("productId");
            this.token = o.optString("purchaseToken");
            this.developerPayload = o.optString("developerPayload");
        }
    }

    private final Context context;
    /**
     * Null until startSetup; set there and reused by every later call.
     */
    private IInAppBillingService service;
    /**
     * -1 until a buy screen has been opened; together with purchaseListener it marks the one
     * pending purchase.
     */
    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // The application context is kept so the helper does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    /** Connects to the billing service; false where in-app billing is not supported. */
    public boolean startSetup() {
        service = IInAppBillingService.bind(context);
        return service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
    }

    /** Opens the buy screen for the product; its result comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
        int response = buy.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(response, null);
            return;
        }
        // Saved only after the buy intent comes back OK, so a failed getBuyIntent leaves an
        // earlier pending request untouched; a successful new launch replaces the previous
        // listener.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a stray result for this request code is ignored by handleActivityResult;
            // the caller gets -1 instead.
            this.purchaseListener = null;
            listener.onIabPurchaseFinished(-1, null);
        }
    }

    /** Takes the buy screen's result; false when it is not this helper's request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback so each purchase result is delivered at most once.
        purchaseListener = null;
        // A missing RESPONSE_CODE extra counts as OK; a missing Intent counts as -1.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK response that still failed, such as the user backing out (RESULT_CANCELED with
            // no RESPONSE_CODE, so response 0), is reported as 1, user cancelled; a real error
            // code passes through unchanged.
            listener.onIabPurchaseFinished(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(response, new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
        } catch (JSONException e) {
            XinydUtils.logE("bad purchase data: " + purchaseData);
            listener.onIabPurchaseFinished(-1, null);
        }
        return true;
    }

    /** The products bought and not yet consumed. */
    public ArrayList<Purchase> queryPurchases() {
        ArrayList<Purchase> list = new ArrayList<Purchase>();
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Signatures are paired with purchase data by index; an entry whose JSON does not parse is
        // logged and skipped, so the result can be shorter than the data list, and an absent data
        // list gives an empty result.
        for (int i = 0; data != null && i < data.size(); i++) {
            try {
                list.add(new Purchase(data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                XinydUtils.logE("bad purchase data: " + data.get(i));
            }
        }
        return list;
    }

    /**
     * True only when the service answers OK for this purchase's token.
     */
    public boolean consume(Purchase purchase) {
        return service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token) == BILLING_RESPONSE_RESULT_OK;
    }
}
