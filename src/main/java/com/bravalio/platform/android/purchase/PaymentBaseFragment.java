package com.bravalio.platform.android.purchase;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The goods of one payment method and product class, under the method's tips, one buy button
 * each. A buy locks every buy button, runs createOrder off the UI thread with the loading dialog,
 * then handleOrder on the UI thread; subclasses unlock when their step is done. A subclass may
 * swap the goods list for its own form (showForm) and back (showGoods).
 */
public abstract class PaymentBaseFragment extends Fragment {

    /** Whether the goods list shows (false while a form covers it). */
    protected boolean isInnerListViewShowing = true;
    /**
     * Empty by default, so a fragment made by the no-argument constructor shows the change-method
     * hint instead of failing.
     */
    protected ArrayList<Goods> goodsList = new ArrayList<Goods>();
    protected String tips = "";
    /**
     * Set in onCreateView. showForm and showGoods swap its only child, so they need the view to
     * exist first.
     */
    private FrameLayout root;

    public PaymentBaseFragment() {
    }

    public PaymentBaseFragment(ArrayList<Goods> goodsList, String tips) {
        this.goodsList = goodsList;
        this.tips = tips;
    }

    /**
     * Sends the order request for the good (a platform order, unless the payment type posts its
     * own); the answer (JSON text) goes to handleOrder.
     */
    public String createOrder(Goods good) throws IOException {
        return XinydUtils.makeRequest(Constant.platformURL, orderParams(good), XinydMid.mid("create_order"));
    }

    public abstract void handleOrder(String jsonStr, Goods good);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(Constant.purchaseActivity);
        root.setBackgroundColor(Color.WHITE);
        root.addView(buildGoodsView());
        isInnerListViewShowing = true;
        return root;
    }

    private View buildGoodsView() {
        ScrollView sv = new ScrollView(Constant.purchaseActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        LinearLayout list = new LinearLayout(Constant.purchaseActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = XinydUtils.dip2px(Constant.purchaseActivity, 10);
        list.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(tips)) {
            list.addView(text(tips, 15, Color.DKGRAY));
        }
        // An empty list still shows the tips, then asks the user to pick another way to pay.
        if (goodsList.isEmpty()) {
            list.addView(text(XinydUtils.getWords("plzchangeanotherway"), 18, Color.BLACK));
        }
        for (final Goods good : goodsList) {
            LinearLayout row = new LinearLayout(Constant.purchaseActivity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad, 0, pad);
            LinearLayout texts = new LinearLayout(Constant.purchaseActivity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
            TextView name = text(good.getProduct_name(), 20, Color.BLACK);
            name.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            texts.addView(name);
            String productTips = productTips(good);
            if (!TextUtils.isEmpty(productTips)) {
                texts.addView(text(productTips, 15, Color.DKGRAY));
            }
            // The double bonus shows only when the switch is on and the good's charge id is in the
            // list.
            if (isFirstCharge(good)) {
                texts.addView(text(Constant.firstChargeTip + " x2", 15, Color.RED));
            }
            // Part-paid by game cards. For example, totalPay 30 of pay_amount 100 shows 30 paid
            // and 70 left; 0 or the full amount shows nothing.
            if (good.getTotalPay() > 0 && good.getTotalPay() < good.getPay_amount()) {
                texts.addView(text(XinydUtils.getWords("smallcardhint1") + amount(good.getTotalPay())
                        + XinydUtils.getWords("smallcardhint2") + amount(good.getPay_amount() - good.getTotalPay())
                        + XinydUtils.getWords("smallcardhint3"), 15, Color.RED));
            }
            row.addView(texts);
            Button buy = buyButton(good.getDisplay_price());
            // Every buy button shares this one id; what each one buys comes from its listener, not
            // its id.
            buy.setId(Constant.ViewIdSetting.ID_PURCHASE_ACTITITY_ITEM_BUY_BUTTON);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(good);
                }
            });
            // Kept in the shared set so buy can disable the buttons of every payment fragment, not
            // just this one.
            Constant.buyButtonSet.add(buy);
            row.addView(buy);
            list.addView(row);
        }
        sv.addView(list);
        return sv;
    }

    /** The good's product tips, as bonus amounts ("+10 +5"). */
    static String productTips(Goods good) {
        StringBuilder sb = new StringBuilder();
        for (int tip : good.getProductTips()) {
            sb.append(sb.length() == 0 ? "+" : " +").append(tip);
        }
        return sb.toString();
    }

    static boolean isFirstCharge(Goods good) {
        return Constant.first_double_on && Constant.firstChargeIdList != null
                && Constant.firstChargeIdList.contains(good.getChargeID());
    }

    /**
     * Every button is locked before the request, so a second tap cannot start a second order. The
     * subclass's handleOrder or a network failure unlocks them.
     */
    private void buy(final Goods good) {
        for (Button b : Constant.buyButtonSet) {
            b.setEnabled(false);
        }
        request("loading", new Request() {
            @Override
            public String send() throws IOException {
                // Runs on a worker thread. Subclasses that return "" send nothing and reach
                // handleOrder with an empty answer.
                return createOrder(good);
            }
        }, new Answer() {
            @Override
            public void done(String jsonStr) {
                handleOrder(jsonStr, good);
            }
        });
    }

    /**
     * Covers the goods list with a form for the good: its name and price, the rows, a commit
     * button and a back button that shows the goods again.
     */
    protected void showForm(Goods good, View.OnClickListener commit, View... rows) {
        ScrollView sv = new ScrollView(Constant.purchaseActivity);
        LinearLayout form = new LinearLayout(Constant.purchaseActivity);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = XinydUtils.dip2px(Constant.purchaseActivity, 10);
        form.setPadding(pad, pad, pad, pad);
        form.addView(text(good.getProduct_name() + "  " + good.getDisplay_price(), 20, Color.BLACK));
        for (View row : rows) {
            form.addView(row);
        }
        LinearLayout buttons = new LinearLayout(Constant.purchaseActivity);
        Button ok = buyButton(XinydUtils.getWords("card_input_card_commit"));
        ok.setOnClickListener(commit);
        buttons.addView(ok);
        Button back = buyButton(XinydUtils.getWords("card_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoods();
            }
        });
        buttons.addView(back);
        form.addView(buttons);
        sv.addView(form);
        // Replaces the goods list, so root must already exist (onCreateView has run).
        root.removeAllViews();
        root.addView(sv);
        isInnerListViewShowing = false;
    }

    /** Shows the goods list again, rebuilt (amounts paid may have changed). */
    protected void showGoods() {
        root.removeAllViews();
        root.addView(buildGoodsView());
        isInnerListViewShowing = true;
    }

    /**
     * The fields every order request carries: server, uid, amount, payment, product, currency,
     * game_data (sdk_id, extra) and extra_data (channel).
     */
    protected static Map<String, String> orderParams(Goods good) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("server_id", String.valueOf(Constant.CURRENT_SERVER));
        params.put("uid", Constant.CURRENT_USER.getUserId());
        // Always the full price, even after a card has paid part of it.
        params.put("pay_amount", String.valueOf(good.getPay_amount()));
        params.put("payment_id", String.valueOf(good.getPayment_id()));
        params.put("product_id", String.valueOf(good.getProduct_id()));
        params.put("currency_name", good.getCurrency_name());
        JSONObject gameData = new JSONObject();
        JSONObject extraData = new JSONObject();
        try {
            gameData.put("sdk_id", String.valueOf(Constant.channelID));
            // extra is left out entirely when empty, not sent as an empty string.
            if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                gameData.put("extra", Constant.purchaseExtra);
            }
            extraData.put("channel", Constant.channel);
        } catch (JSONException e) {
            XinydUtils.logE(e.getMessage());
        }
        params.put("game_data", gameData.toString());
        params.put("extra_data", extraData.toString());
        return params;
    }

    /** The answer's error_code; -1 when it is not JSON with one. */
    protected static int errorCode(String jsonStr) {
        try {
            // getInt also accepts a numeric string, such as "0".
            return new JSONObject(jsonStr).getInt("error_code");
        } catch (JSONException e) {
            return -1;
        }
    }

    protected static String amount(double value) {
        // At most two decimals and no trailing zeros: 30 gives "30", 12.5 gives "12.5" and 9.999
        // gives "10".
        return new DecimalFormat("0.##").format(value);
    }

    protected static TextView text(String s, float size, int color) {
        TextView tv = new TextView(Constant.purchaseActivity);
        tv.setTypeface(Typeface.SANS_SERIF);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setText(s);
        return tv;
    }

    /** A button with the buy images (pressed first, as StateListDrawable takes the first match). */
    protected static Button buyButton(String label) {
        Button button = new Button(Constant.purchaseActivity);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawable("purchase_buy_selected"));
        // Enabled is the only other entry, so a disabled button matches no state and has no image.
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawable("purchase_buy"));
        button.setBackgroundDrawable(drawable);
        return button;
    }

    private static Drawable drawable(String name) {
        // Looked up by name in resPackageName. getIdentifier gives 0 for a missing image, and
        // getDrawable throws on 0.
        return Constant.purchaseActivity.getResources().getDrawable(Constant.purchaseActivity.getResources()
                .getIdentifier(name, "drawable", Constant.resPackageName));
    }

    /** A labelled one-line input row of a form. */
    protected static LinearLayout inputRow(String label, EditText input, int labelId, int inputId) {
        LinearLayout row = new LinearLayout(Constant.purchaseActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv = text(label, 15, Color.BLACK);
        tv.setMinEms(8);
        tv.setId(labelId);
        row.addView(tv);
        // View.NO_ID leaves the view without an id.
        input.setId(inputId);
        input.setSingleLine();
        input.setTextColor(Color.BLACK);
        input.setMinEms(11);
        row.addView(input);
        return row;
    }

    protected interface Answer {
        void done(String jsonStr);
    }

    private interface Request {
        String send() throws IOException;
    }

    /** Posts a payment request off the UI thread with the loading dialog; the answer goes to done on the UI thread. */
    protected static void post(final int mid, final Map<String, String> params, final Answer answer) {
        // This does not lock the buy buttons, but a network failure in request still unlocks them.
        request("processing", new Request() {
            @Override
            public String send() throws IOException {
                return XinydUtils.makeRequest(Constant.platformURL, params, mid);
            }
        }, answer);
    }

    /**
     * Sends the request off the UI thread under the loading dialog (its word key); the answer goes to
     * done on the UI thread. A network failure is shown and unlocks the buy buttons.
     */
    private static void request(String loadingWord, final Request request, final Answer answer) {
        // Created and shown on the calling (UI) thread before the task starts.
        final Dialog dialog = XinydUtils.createLoadingDialog(Constant.purchaseActivity, XinydUtils.getWords(loadingWord));
        dialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                try {
                    return request.send();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String json) {
                // Dismissed first, whatever the answer.
                dialog.dismiss();
                // Only null counts as a failure. An empty string, from createOrder overrides that
                // post nothing, still goes to done.
                if (json == null) {
                    XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
                    XinydUtils.unlockBuyButtons();
                } else {
                    answer.done(json);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
