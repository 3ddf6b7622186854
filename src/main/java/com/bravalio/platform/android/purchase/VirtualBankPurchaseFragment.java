/*
 * Handles the platform's reply to a virtual-bank order. On error_code 0 it shows a dialog with the
 * order's account number placed between the platform's two bank-tip texts. Any other reply gives a
 * failure toast instead.
 */
package com.bravalio.platform.android.purchase;

import android.app.AlertDialog;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Virtual bank account (type 6): the order gets its own account number to transfer the amount to.
 */
public class VirtualBankPurchaseFragment extends PaymentBaseFragment {

    public VirtualBankPurchaseFragment() {
    }

    public VirtualBankPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
        // Re-enabled before the reply is parsed, so no outcome leaves the buy buttons locked.
        XinydUtils.unlockBuyButtons();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("error_code") == 0) {
                new AlertDialog.Builder(Constant.purchaseActivity)
                        .setMessage(XinydUtils.getBankTips("vbankinfopart1") + json.getString("bank_account") + "\n"
                                + XinydUtils.getBankTips("vbankinfopart2"))
                        .setPositiveButton(XinydUtils.getWords("ok"), null).show();
                return;
            }
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        // Reached on a non-zero error_code and also when error_code or bank_account is missing or
        // unreadable, since the JSONException is only logged.
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("initial_order_failed"));
    }
}
