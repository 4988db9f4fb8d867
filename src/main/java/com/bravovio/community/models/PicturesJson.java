/*
 * Carries the picture list between screens as a Parcelable, filled from page JSON by the keys urls
 * and position.
 */
package com.bravovio.community.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures a web page hands to the picture viewer: their urls and the one to show first.
 */
public class PicturesJson implements Parcelable {

    @JSONField(name = "urls")
    public List<String> urls;

    @JSONField(name = "position")
    public int position;

    public PicturesJson() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, the list and then the
     * position; changing one order without the other mixes them up.
     */
    protected PicturesJson(Parcel in) {
        urls = in.createStringArrayList();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so the copy read back holds an empty list rather
        // than null.
        dest.writeStringList(urls == null ? new ArrayList<String>() : urls);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PicturesJson> CREATOR = new Creator<PicturesJson>() {
        @Override
        public PicturesJson createFromParcel(Parcel in) {
            return new PicturesJson(in);
        }

        @Override
        public PicturesJson[] newArray(int size) {
            return new PicturesJson[size];
        }
    };
}
