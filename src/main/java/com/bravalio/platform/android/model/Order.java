/*
 * Immutable record of one order's fields, with the three status values as constants; every field
 * is set once in the constructor and read through getters only.
 */
package com.bravalio.platform.android.model;

/**
 * One Google Play order, a row of pay_order. Status 1 created, 2 paid at Google Play, 3 delivered
 * by the platform.
 */
public class Order {

    public static final int STATUS_CREATED = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_DELIVERED = 3;

    private final String userId;
    private final String orderSn;
    private final int orderStatus;
    private final int productId;
    private final String purchaseData;
    /**
     * Held exactly as given, possibly null; the constructor does no checks on any field, including
     * whether orderStatus is one of the three constants.
     */
    private final String tradeseq;

    public Order(String userId, String orderSn, int orderStatus, int productId, String purchaseData, String tradeseq) {
        this.userId = userId;
        this.orderSn = orderSn;
        this.orderStatus = orderStatus;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.tradeseq = tradeseq;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getUserId() {
        return userId;
    }

    public int getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}
