// STAND-IN for the Mimopay payment SDK (not the real SDK): only what the SDK's
// MimopayPurchaseFragment calls. The payment runs and answers UNPAID.
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One payment of a transaction; the answer comes to the listener on the UI thread.
 */
public class Mimopay {

    public interface MimopayInterface {
        void onReturn(String status, String transactionId);
    }

    private final String transactionId;
    private final MimopayInterface listener;

    public Mimopay(Context context, String userId, String productName, String transactionId, String currency,
                   MimopayInterface listener) {
        this.transactionId = transactionId;
        this.listener = listener;
    }

    public void executePayment(double amount) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReturn("UNPAID", transactionId);
            }
        });
    }
}
