package com.sysato.comic.logics;

/** A product a payment service sells: its id (a coin or VIP product names "rice" or "vip" in it) and its price as shown. */
public class PaymentProduct {
    public String productId;
    public String price;
}
