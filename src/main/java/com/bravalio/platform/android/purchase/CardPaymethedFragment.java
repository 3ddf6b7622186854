package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.model.Goods;

import java.io.IOException;
import java.util.ArrayList;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class CardPaymethedFragment extends PaymentBaseFragment {

    public CardPaymethedFragment() {
    }

    public CardPaymethedFragment(ArrayList<Goods> goodsList, String tips) {
        super(goodsList, tips);
    }

    @Override
    public String createOrder(Goods good) throws IOException {
        return "";
    }

    @Override
    public void handleOrder(String jsonStr, Goods good) {
    }
}
