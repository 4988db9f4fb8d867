package com.sysato.comic.models;

/**
 * A Play purchase as it is posted to the server: the purchase JSON and its signature encrypted
 * with the purchase time as salt.
 */
public class HistoryOrder {
    public String orderId;
    public String salt;
    public String data;
    public String signature;
    public String price;
    public String productName;
    public String transactionId;
    public String payInfo;
    public int status;
}
