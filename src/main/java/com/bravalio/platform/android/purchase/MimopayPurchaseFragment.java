/*
 * Hands a created platform order to the Mimopay SDK. The user id, product name, order_sn and
 * currency build a Mimopay instance, and executePayment is given the good's pay amount. The status
 * the SDK reports to onReturn is shown as a toast. The buy buttons are enabled as soon as the
 * order answer arrives, before the SDK runs.
 */
package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.mimopay.Mimopay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Mimopay (type 3): the platform order is paid in the Mimopay SDK. Needs the SDK in the game:
 * without it the constructor throws ClassNotFoundException.
 */
public class MimopayPurchaseFragment extends PaymentBaseFragment {

    public MimopayPurchaseFragment() {
    }

    public MimopayPurchaseFragment(ArrayList<Goods> goodsList, String tips) throws ClassNotFoundException {
        super(goodsList, tips);
        // Loading the class here makes a missing SDK surface as a checked exception when the
        // fragment is built, not later when a buy is made.
        Class.forName("com.mimopay.Mimopay");
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
        XinydUtils.unlockBuyButtons();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("error_code") == 0) {
                new Mimopay(Constant.purchaseActivity, Constant.CURRENT_USER.getUserId(), good.getProduct_name(),
                        json.getString("order_sn"), good.getCurrency_name(), new Mimopay.MimopayInterface() {
                    @Override
                    public void onReturn(String status, String transactionId) {
                        // Only the exact status "SUCCESS" counts as success. Any other status,
                        // including null, shows purchaseFailed.
                        XinydToastUtil.showMessage(Constant.purchaseActivity,
                                XinydUtils.getWords("SUCCESS".equals(status) ? "offerSuccess" : "purchaseFailed"));
                    }
                }).executePayment(good.getPay_amount());
                return;
            }
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        // Reached for a nonzero error_code or an unreadable answer. The buttons were already
        // enabled at the top.
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
    }
}
