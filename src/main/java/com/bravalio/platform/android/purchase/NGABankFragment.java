/*
 * Takes the payer's name, email and phone in a form over the goods list, checks them, and posts
 * them with the standard order fields to the create_order_for_web mid. The payer details travel as
 * one JSON string in pay_method_data. createOrder returns "" without a request, so handleOrder
 * only enables the buy buttons and draws the form. An answer with error_code 0 carries a pay_url,
 * which is opened with an ACTION_VIEW intent. Any other answer shows a toast that tells an
 * information error apart from a general failure.
 */
package com.bravalio.platform.android.purchase;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * NGA bank (type 8): the payer's name, email and phone go with the order; its pay page opens for
 * result 401.
 */
public class NGABankFragment extends PaymentBaseFragment {

    public NGABankFragment() {
    }

    public NGABankFragment(ArrayList<Goods> goodsList, String tips, PaymentMethod paymentMethod) {
        super(goodsList, tips);
    }

    /** No request yet: the order is made with the payer's details. */
    @Override
    public String createOrder(Goods good) {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, final Goods good) {
        XinydUtils.unlockBuyButtons();
        // Each field gets a translated hint and an input type. The view ids are set later by
        // inputRow.
        final EditText name = input("ngaHintname", InputType.TYPE_CLASS_TEXT);
        final EditText email = input("ngaHintemail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText phone = input("ngaHintphone", InputType.TYPE_CLASS_PHONE);
        showForm(good, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed in. checkForm trims it itself, and the same trimmed
                // values are what go into the payer JSON below.
                String error = checkForm(name.getText().toString(), email.getText().toString(), phone.getText().toString());
                if (error != null) {
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords(error));
                    return;
                }
                Map<String, String> params = orderParams(good);
                JSONObject payer = new JSONObject();
                try {
                    payer.put("name", name.getText().toString().trim());
                    payer.put("email", email.getText().toString().trim());
                    payer.put("phone", phone.getText().toString().trim());
                } catch (JSONException e) {
                    XinydUtils.logE(e.getMessage());
                }
                // The payer is nested as JSON text inside an ordinary form parameter, next to the
                // game_data and extra_data strings from orderParams.
                params.put("pay_method_data", payer.toString());
                post(XinydMid.mid("create_order_for_web"), params, new Answer() {
                    @Override
                    public void done(String answer) {
                        ordered(answer);
                    }
                });
            }
        }, inputRow(XinydUtils.getWords("nganame"), name, Constant.ViewIdSetting.NgaBANK_NAMETEXT, Constant.ViewIdSetting.NgaBANK_NAMEEDITTEXT),
                inputRow(XinydUtils.getWords("ngaemail"), email, Constant.ViewIdSetting.NgaBANK_emailIdTEXT, Constant.ViewIdSetting.NgaBANK_emailIdEDITTEXT),
                inputRow(XinydUtils.getWords("ngaphone"), phone, Constant.ViewIdSetting.NgaBANK_PhoneTEXT, Constant.ViewIdSetting.NgaBANK_PhoneEDITTEXT));
    }

    private static EditText input(String hint, int type) {
        EditText et = new EditText(Constant.purchaseActivity);
        et.setHint(XinydUtils.getWords(hint));
        et.setInputType(type);
        return et;
    }

    private void ordered(String answer) {
        // errorCode gives -1 for an answer that is not JSON, so such an answer ends at the general
        // failure toast.
        int code = errorCode(answer);
        if (code == 0) {
            try {
                // A code-0 answer without pay_url throws JSONException. It is logged and falls
                // through to the toast with code 0, which shows ngaRechargeFaild.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new JSONObject(answer).getString("pay_url")));
                // The outcome comes back to the purchase activity's onActivityResult with request
                // code 401.
                Constant.purchaseActivity.startActivityForResult(intent, 401);
                return;
            } catch (JSONException e) {
                XinydUtils.logE(e.getMessage());
            }
        }
        // 5: the platform refused the name, email or phone
        XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords(code == 5 ? "ngaInformationError" : "ngaRechargeFaild"));
    }

    /** The word key of what is wrong with the name, email or phone (84...), or null. */
    static String checkForm(String name, String email, String phone) {
        if (name.trim().isEmpty()) {
            return "nganameCantBeEmpaty";
        } else if (email.trim().isEmpty()) {
            return "ngaemailCantBeEmpaty";
        } else if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "ngaemailIllegal";
        } else if (phone.trim().isEmpty()) {
            return "ngaphoneCantBeEmpaty";
        } else if (!phone.trim().matches("84\\d{7,11}")) {
            return "ngaphoneIllegal";
        }
        return null;
    }
}
