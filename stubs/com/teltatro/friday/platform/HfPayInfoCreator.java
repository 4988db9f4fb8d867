// Stand-in for the Friday payment SDK's Parcelable creator of HfPayInfo: reads the fields back in
// the order HfPayInfo.writeToParcel writes them.
package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class HfPayInfoCreator implements Parcelable.Creator<HfPayInfo> {
    @Override
    public HfPayInfo createFromParcel(Parcel source) {
        HfPayInfo info = new HfPayInfo();
        info.setItemName(source.readString());
        info.setItemId(source.readString());
        info.setAmount(source.readDouble());
        info.setQuantity(source.readInt());
        info.setCurrency(source.readString());
        info.setDescription(source.readString());
        info.setCallbackUrl(source.readString());
        return info;
    }

    @Override
    public HfPayInfo[] newArray(int size) {
        return new HfPayInfo[size];
    }
}
