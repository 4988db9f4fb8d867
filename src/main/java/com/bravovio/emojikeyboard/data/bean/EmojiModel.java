/*
 * Holds one emoji as an icon reference plus the text it stands for, and makes it Parcelable so it
 * can travel in an Android Parcel. writeToParcel and the Parcel constructor must handle the two
 * strings in the same order, iconUri then content, or the values come back swapped.
 */
package com.bravovio.emojikeyboard.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：表情模型类
 */
public class EmojiModel implements Parcelable {
    /**
     * Interpreted by DefaultImageLoader: a file, asset or drawable reference, or a string of
     * digits read as a resource id.
     */
    public String iconUri;// 如图片的url,uri或者id（在drawable下）
    public String content;// 消息内容,用于插入输入框中

    public EmojiModel() {
    }

    @Override
    public String toString() {
        return "EmojiModel{" +
                "iconUri='" + iconUri + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iconUri);
        dest.writeString(this.content);
    }

    /**
     * Used only by CREATOR; reads fields in the order writeToParcel wrote them.
     */
    protected EmojiModel(Parcel in) {
        this.iconUri = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<EmojiModel> CREATOR = new Creator<EmojiModel>() {
        @Override
        public EmojiModel createFromParcel(Parcel source) {
            return new EmojiModel(source);
        }

        @Override
        public EmojiModel[] newArray(int size) {
            return new EmojiModel[size];
        }
    };
}
