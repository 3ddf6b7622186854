package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.model.Goods;

import java.io.IOException;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class NeedUpdateHintFragment extends PaymentBaseFragment {

    @Override
    public String createOrder(Goods good) throws IOException {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
    }
}
