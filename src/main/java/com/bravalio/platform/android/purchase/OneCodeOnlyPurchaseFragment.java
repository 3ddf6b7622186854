/*
 * Takes one serial code in a form over the goods list and posts it, trimmed, as card_no with the
 * standard order fields to the card_pay mid. createOrder returns "" without a request, so
 * handleOrder only enables the buy buttons and draws the form. Only error_code 0 counts as paid
 * and returns to the goods list. Any other code, or an answer that is not JSON (errorCode gives
 * -1), shows the failure toast and keeps the form open.
 */
package com.bravalio.platform.android.purchase;

import android.view.View;
import android.widget.EditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gift code (type 7): one serial number pays for the good.
 */
public class OneCodeOnlyPurchaseFragment extends PaymentBaseFragment {

    public OneCodeOnlyPurchaseFragment() {
    }

    public OneCodeOnlyPurchaseFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    /** No request: the platform makes the order with the code paid. */
    @Override
    public String createOrder(Goods good) {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, final Goods good) {
        XinydUtils.unlockBuyButtons();
        final EditText serial = new EditText(Constant.purchaseActivity);
        serial.setHint(XinydUtils.getWords("input serial number"));
        showForm(good, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty, and the code is sent
                // without edge spaces.
                String code = serial.getText().toString().trim();
                if (code.isEmpty()) {
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("empty serial number"));
                    return;
                }
                Map<String, String> params = orderParams(good);
                // Only card_no is sent. Unlike the game card form there is no card_pwd.
                params.put("card_no", code);
                post(XinydMid.mid("card_pay"), params, new Answer() {
                    @Override
                    public void done(String answer) {
                        if (errorCode(answer) == 0) {
                            XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("Stored value success"));
                            showGoods();
                        } else {
                            XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("Stored value failure"));
                        }
                    }
                });
            }
        }, inputRow(XinydUtils.getWords("serial number"), serial, View.NO_ID, View.NO_ID));
    }
}
