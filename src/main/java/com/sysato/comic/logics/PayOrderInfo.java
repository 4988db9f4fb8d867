package com.sysato.comic.logics;

/** One payment as a payment service reports it. */
public class PayOrderInfo {
    public String orderId;
    public String productName;
    public String price;
    public String transactionId;
    public String payInfo;
}
