/*
 * Takes a game card's number and password in a form laid over the goods list, checks them locally,
 * and posts them with the standard order fields to the card_pay mid. createOrder sends nothing and
 * returns "". The base buy step therefore hands "" to handleOrder, which ignores it and draws the
 * form. The answer reports how much of the price is paid. A partial sum is stored on the Goods
 * with setTotalPay, and the goods list shows the remainder when it is rebuilt. A full payment
 * resets that sum to 0 and shows the goods list again.
 */
package com.bravalio.platform.android.purchase;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Game card (type 2): card number and password, paid toward the good. A card worth less than the
 * price pays part of it; the next card continues the same order.
 */
public class CardPaymethedFragment extends PaymentBaseFragment {

    public CardPaymethedFragment() {
    }

    public CardPaymethedFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    /** No request: the platform makes the order with the first card paid. */
    @Override
    public String createOrder(Goods good) {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, final Goods good) {
        // The base buy step disabled every buy button before this call. No request is in flight
        // once the form is up, so the buttons are enabled again here.
        XinydUtils.unlockBuyButtons();
        final EditText number = new EditText(Constant.purchaseActivity);
        final EditText password = new EditText(Constant.purchaseActivity);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showForm(good, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is checked, not a trimmed copy, so a space counts toward the
                // length and fails the letters-and-digits pattern.
                String error = checkCard(number.getText().toString(), password.getText().toString());
                if (error != null) {
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords(error));
                    return;
                }
                // orderParams builds a fresh map on each click, so card fields from an earlier
                // submit never carry over.
                Map<String, String> params = orderParams(good);
                params.put("card_no", number.getText().toString());
                params.put("card_pwd", password.getText().toString());
                post(XinydMid.mid("card_pay"), params, new Answer() {
                    @Override
                    public void done(String answer) {
                        // Both fields are cleared after every answer, success or failure, so the
                        // next card is typed into an empty form.
                        paid(answer, good);
                        number.setText("");
                        password.setText("");
                    }
                });
            }
        }, inputRow(XinydUtils.getWords("card_input_card_id"), number,
                Constant.ViewIdSetting.ID_CARDIDTEXT, Constant.ViewIdSetting.ID_CARDIDEDITTEXT),
                inputRow(XinydUtils.getWords("card_input_card_pwd"), password,
                        Constant.ViewIdSetting.ID_CARDPWDTEXT, Constant.ViewIdSetting.ID_CARDPWDEDITTEXT));
    }

    /**
     * Counts as a payment only with error_code 0 and both amounts present. A missing key throws
     * JSONException, which is logged and falls through to the failure toast. Example: price 100,
     * paid_amount 30, pay_amount 100 gives totalPay 30 and a toast saying 30 paid and 70 left. The
     * form stays open so another card can be entered.
     */
    private void paid(String answer, Goods good) {
        try {
            JSONObject json = new JSONObject(answer);
            if (json.getInt("error_code") == 0) {
                double paid = json.getDouble("paid_amount");
                double total = json.getDouble("pay_amount");
                if (paid >= total) {
                    // Reset to 0 so the rebuilt goods list no longer shows the part-paid hint for
                    // this good.
                    good.setTotalPay(0);
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("Stored value success"));
                    showGoods();
                } else {
                    good.setTotalPay(paid);
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("smallcardsuccesshint1") + amount(paid)
                            + XinydUtils.getWords("smallcardsuccesshint2") + amount(total - paid)
                            + XinydUtils.getWords("smallcardsuccesshint3"));
                }
                return;
            }
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("Stored value failure"));
    }

    /** The word key of what is wrong with the card number and password, or null. */
    static String checkCard(String number, String password) {
        // The checks run in order and the first failure wins. Examples: "1234567" gives too short.
        // "abcd-efg" is 8 characters but fails the pattern. "12345678" with password "abc" gives
        // the password-too-short key.
        if (number.isEmpty()) {
            return "Card number cannot be empty";
        } else if (number.length() < 8) {
            return "Card number are too short";
        } else if (!number.matches("[0-9A-Za-z]+")) {
            return "Card is invalid";
        } else if (password.isEmpty()) {
            return "Password cannot be empty";
        } else if (password.length() < 6) {
            return "Password are too short";
        }
        return null;
    }
}
