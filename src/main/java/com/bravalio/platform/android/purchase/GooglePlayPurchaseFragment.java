/*
 * Turns the platform order answer into a Google Play purchase. On error_code 0 it passes
 * trade_seq, order_sn, the good and the current user's id to XinydUtils.initGooglePlay. On any
 * other code, or a malformed answer, it enables the buy buttons again and shows
 * initial_order_failed.
 */
package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play (type 1): the platform order is paid through Google Play (XinydUtils.initGooglePlay).
 */
public class GooglePlayPurchaseFragment extends PaymentBaseFragment {

    public GooglePlayPurchaseFragment() {
    }

    public GooglePlayPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("error_code") == 0) {
                XinydUtils.initGooglePlay(Constant.purchaseActivity, json.getString("trade_seq"), json.getString("order_sn"),
                        good, Constant.CURRENT_USER.getUserId());
                // Returning here leaves the buy buttons disabled. Only the failure path below
                // enables them.
                return;
            }
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        XinydUtils.unlockBuyButtons();
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
    }
}
