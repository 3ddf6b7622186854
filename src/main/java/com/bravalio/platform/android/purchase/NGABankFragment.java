package com.bravalio.platform.android.purchase;

import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;

import java.io.IOException;
import java.util.ArrayList;

// SKELETON: compile-only bodies, to be replaced by the purchase helper
public class NGABankFragment extends PaymentBaseFragment {

    public NGABankFragment() {
    }

    public NGABankFragment(ArrayList<Goods> goodsList, String tips, PaymentMethod paymentMethod) {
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
