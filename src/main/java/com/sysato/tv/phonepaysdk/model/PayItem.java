package com.sysato.tv.phonepaysdk.model;

/**
 * One product of the payment list handed to PaymentCallback.onProducts, filled from
 * ApiPaymentProducts.ProductItem by WebPayment.
 */
public class PayItem {
    public int id;
    public String name;
    public int coin;
    public int activityCoin;
    public String price;
    public String activityPrice;
    public String currency;
    public String supportCard;
}
