/*
 * Creates a web-payment order for a good and opens its pay page. createOrder posts the order
 * parameters under the web order method and returns the raw reply, which handleOrder then parses.
 * On error_code 0 the pay_url is launched as an ACTION_VIEW intent; any other reply gives a
 * failure toast.
 */
package com.bravalio.platform.android.purchase;

import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Web payment (type 4): the order's pay page opens in the browser for result 401.
 */
public class WebPurchaseFragment extends PaymentBaseFragment {

    public WebPurchaseFragment() {
    }

    public WebPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    @Override
    public String createOrder(Goods good) throws IOException {
        // Blocking network call; it throws IOException on a connection failure or a non-2xx
        // status, as makeRequest does.
        return XinydUtils.makeRequest(Constant.platformURL, orderParams(good), XinydMid.mid("create_order_for_web"));
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
        // Unlocked first, so the buttons come back whether the page opens or the order fails.
        XinydUtils.unlockBuyButtons();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("error_code") == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("pay_url")));
                // started by the activity, so the result reaches PurchaseActivity as 401
                Constant.purchaseActivity.startActivityForResult(intent, 401);
                return;
            }
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        // Also reached when error_code or pay_url is missing or unreadable, not only on a non-zero
        // code.
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
    }
}
