// STAND-IN for the Google Play billing service (not the real service): only what the SDK's
// IabHelper calls. Its buy screen answers UNPAID (cancelled) unless a test calls setPaying(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One billing service per process. Bought products stay owned until consumed, as at Google Play.
 */
public class IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static IInAppBillingService instance;
    private static boolean paying = false;
    private static Intent lastBuy;
    private static int purchases = 0;

    private final Context context;
    /** The owned purchases: purchase data JSON texts. */
    private final ArrayList<String> owned = new ArrayList<String>();

    private IInAppBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The billing service of this device. */
    public static synchronized IInAppBillingService bind(Context context) {
        if (instance == null) {
            instance = new IInAppBillingService(context);
        }
        return instance;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Ignores the version and type and always answers RESULT_OK, unlike Google Play, which
        // reports unsupported ones.
        return RESULT_OK;
    }

    /** RESPONSE_CODE and BUY_INTENT, the buy screen for the product. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE");
        buy.putExtra("packageName", packageName);
        buy.putExtra("sku", sku);
        buy.putExtra("developerPayload", developerPayload);
        synchronized (IInAppBillingService.class) {
            lastBuy = buy;
        }
        Bundle bundle = new Bundle();
        // Never answers ITEM_ALREADY_OWNED here for a product still owned, unlike Google Play.
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned products. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < owned.size(); i++) {
            // Signatures are empty in this stub, whereas Google Play signs each purchase data
            // text.
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String data : owned) {
            try {
                if (purchaseToken.equals(new JSONObject(data).optString("purchaseToken"))) {
                    owned.remove(data);
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase of this service
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // ---- the buy screen, played by the test ----

    /** Whether the buy screen pays (a test's own call); it does not unless set. */
    public static synchronized void setPaying(boolean pays) {
        paying = pays;
    }

    /**
     * The result data of the buy screen last opened: when paying, RESPONSE_CODE 0 and the
     * purchase (now owned); otherwise RESPONSE_CODE 1, cancelled, with no purchase.
     */
    public static synchronized Intent finishBuyScreen() throws JSONException {
        Intent result = new Intent();
        if (!paying || lastBuy == null) {
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        purchases++;
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA.0000-" + purchases);
        purchase.put("packageName", lastBuy.getStringExtra("packageName"));
        purchase.put("productId", lastBuy.getStringExtra("sku"));
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", lastBuy.getStringExtra("developerPayload"));
        purchase.put("purchaseToken", "token-" + purchases);
        synchronized (instance) {
            instance.owned.add(purchase.toString());
        }
        result.putExtra("RESPONSE_CODE", RESULT_OK);
        result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        return result;
    }

    /** Forgets every purchase and the paying setting (for tests). */
    public static synchronized void reset() {
        instance = null;
        paying = false;
        lastBuy = null;
    }
}
