/*
 * Holds one payment item: its name, id, amount, quantity, currency, description and callback URL.
 * It can be passed in a Parcel, and HfPayInfoCreator builds it back.
 */
package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class HfPayInfo implements Parcelable {

    /**
     * Strings default to empty, the amount to 0 and the quantity to 1, so an unset field is
     * written with these values.
     */
    private String itemName = "";
    private String itemId = "";
    private double amount = 0;
    private int quantity = 1;
    private String currency = "";
    private String description = "";
    private String callbackUrl = "";

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }


    public double getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Returns 0, since no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * HfPayInfoCreator must read the fields back in this exact order: name, id, amount, quantity,
     * currency, description and callback URL.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getItemName());
        dest.writeString(getItemId());
        dest.writeDouble(getAmount());
        dest.writeInt(getQuantity());
        dest.writeString(getCurrency());
        dest.writeString(getDescription());
        dest.writeString(getCallbackUrl());
    }

    public static final Creator<HfPayInfo> CREATOR = new HfPayInfoCreator();
}
