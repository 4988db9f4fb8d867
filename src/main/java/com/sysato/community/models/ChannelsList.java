/*
 * Holds one page of a channel list response, mapped from JSON by fastjson field names and passed
 * between Android components as a Parcelable. Both the list and each Data entry write their fields
 * to a Parcel and read them back in a constructor, so the write and read orders must stay the
 * same.
 */
package com.sysato.community.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

import java.util.ArrayList;
import java.util.List;

@JSONType
@MemoryCache
@PageCache
public class ChannelsList implements Parcelable {

    @JSONField(name = "status")
    public String status;
    @JSONField(name = "timestamp")
    public int timestamp;
    /**
     * Entries of the page. The reading constructor always starts from a new ArrayList, so a
     * parceled copy holds an empty list rather than null here.
     */
    @JSONField(name = "data")
    @PageData
    public List<Data> data;
    @JSONField(name = "total_count")
    public int totalCount;

    @JSONType
    public static class Data implements Parcelable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "game_id")
        public int gameId;

        @Override
        public String toString() {
            return "Data{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", game_id=" + gameId +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, name, imageUrl, gameId in that order, which must match the Parcel constructor
         * below; a mismatch shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.imageUrl);
            dest.writeInt(this.gameId);
        }

        public Data() {
        }

        protected Data(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.imageUrl = in.readString();
            this.gameId = in.readInt();
        }

        /**
         * Parcel.readList in the outer constructor finds this CREATOR through Data's class loader
         * to rebuild each entry.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.timestamp);
        dest.writeInt(this.totalCount);
        dest.writeList(this.data);
    }

    public ChannelsList() {
    }

    protected ChannelsList(Parcel in) {
        this.status = in.readString();
        this.timestamp = in.readInt();
        this.totalCount = in.readInt();
        this.data = new ArrayList<Data>();
        in.readList(this.data, Data.class.getClassLoader());
    }

    public static final Creator<ChannelsList> CREATOR = new Creator<ChannelsList>() {
        public ChannelsList createFromParcel(Parcel source) {
            return new ChannelsList(source);
        }

        public ChannelsList[] newArray(int size) {
            return new ChannelsList[size];
        }
    };
}
