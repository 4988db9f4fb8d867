/*
 * Moves a downloaded work's record between components as a Parcelable; the plain constructor
 * leaves every field at its default for the caller to fill.
 */
package com.sysato.comic.download.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded work (a row of download_detail.db): its id, title, cover, counts, author, type,
 * status, when it was saved, its folder, language and whether "urge more" is on.
 */
public class DownloadDetailInfo implements Parcelable {
    public int comicId;
    public String title;
    public String imageUrl;
    public int episodeCount;
    public int totalCount;
    public String author;
    public int type;
    public int status;
    public long timestamp;
    public String episodePath;
    public int language;
    public int urgeMore;

    public DownloadDetailInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: ints, strings and the long timestamp must line up
     * field by field, or later values come back shifted.
     */
    private DownloadDetailInfo(Parcel in) {
        comicId = in.readInt();
        title = in.readString();
        imageUrl = in.readString();
        episodeCount = in.readInt();
        totalCount = in.readInt();
        author = in.readString();
        type = in.readInt();
        status = in.readInt();
        timestamp = in.readLong();
        episodePath = in.readString();
        language = in.readInt();
        urgeMore = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comicId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeInt(episodeCount);
        dest.writeInt(totalCount);
        dest.writeString(author);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(timestamp);
        dest.writeString(episodePath);
        dest.writeInt(language);
        dest.writeInt(urgeMore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable's static factory; newArray returns a null-filled array of the requested size.
     */
    public static final Creator<DownloadDetailInfo> CREATOR = new Creator<DownloadDetailInfo>() {
        @Override
        public DownloadDetailInfo createFromParcel(Parcel in) {
            return new DownloadDetailInfo(in);
        }

        @Override
        public DownloadDetailInfo[] newArray(int size) {
            return new DownloadDetailInfo[size];
        }
    };
}
