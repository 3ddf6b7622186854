package com.bravalio.platform.android.purchase;

import android.support.v4.app.Fragment;

import com.bravalio.platform.android.model.Goods;

import java.io.IOException;
import java.util.ArrayList;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public abstract class PaymentBaseFragment extends Fragment {

    protected boolean isInnerListViewShowing = true;

    public PaymentBaseFragment() {
    }

    public PaymentBaseFragment(ArrayList<Goods> goodsList, String tips) {
    }

    public abstract String createOrder(Goods good) throws IOException;

    public abstract void handleOrder(String jsonStr, Goods good);
}
