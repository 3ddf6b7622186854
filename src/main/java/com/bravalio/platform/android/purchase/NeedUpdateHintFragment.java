/*
 * Shows only a centered hint asking for an update, with no goods or buy buttons. createOrder makes
 * no request and handleOrder does nothing. isInnerListViewShowing is set false because no goods
 * list is on screen.
 */
package com.bravalio.platform.android.purchase;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Shown for a payment method this SDK cannot use: the game needs an update first.
 */
public class NeedUpdateHintFragment extends PaymentBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base onCreateView is not called, so the base root frame is never built. showForm and
        // showGoods, which draw into it, cannot be used in this fragment.
        TextView hint = text(XinydUtils.getWords("paymentcannotusebeforeupdate"), 18, Color.BLACK);
        hint.setGravity(Gravity.CENTER);
        hint.setBackgroundColor(Color.WHITE);
        isInnerListViewShowing = false;
        return hint;
    }

    @Override
    public String createOrder(Goods good) {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
    }
}
