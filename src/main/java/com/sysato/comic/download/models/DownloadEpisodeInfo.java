/*
 * Carries one downloaded episode's details between components as a Parcelable and doubles as a
 * Comparator that orders episodes by sortIndex. The private Parcel constructor, used by CREATOR,
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.sysato.comic.download.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class DownloadEpisodeInfo implements Parcelable, Comparator {
    /**
     * label and flag are neither parceled nor set by the constructors, so they start as null and 0
     * and come back that way after unparceling.
     */
    public String label;
    public int flag;
    public int episodeId;
    public String title;
    public String imageUrl;
    public int cartoonId;
    public int status;
    public int sortIndex;
    public long downloadTime;
    public int pageCount;
    public int language;
    public String path;
    public float progress;
    public long size;

    private DownloadEpisodeInfo(Parcel source) {
        this.episodeId = source.readInt();
        this.title = source.readString();
        this.imageUrl = source.readString();
        this.cartoonId = source.readInt();
        this.status = source.readInt();
        this.sortIndex = source.readInt();
        this.downloadTime = source.readLong();
        this.pageCount = source.readInt();
        this.language = source.readInt();
        this.path = source.readString();
        this.progress = source.readFloat();
        this.size = source.readLong();
    }

    /**
     * Defaults: episodeId, cartoonId, sortIndex and pageCount -1, status 4, language 0, and zero
     * time, progress and size.
     */
    public DownloadEpisodeInfo() {
        this.episodeId = -1;
        this.title = null;
        this.imageUrl = null;
        this.cartoonId = -1;
        this.status = 4;
        this.sortIndex = -1;
        this.downloadTime = 0L;
        this.pageCount = -1;
        this.language = 0;
        this.path = null;
        this.progress = 0.0f;
        this.size = 0L;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.episodeId);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.cartoonId);
        dest.writeInt(this.status);
        dest.writeInt(this.sortIndex);
        dest.writeLong(this.downloadTime);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.language);
        dest.writeString(this.path);
        dest.writeFloat(this.progress);
        dest.writeLong(this.size);
    }

    /**
     * Orders ascending by sortIndex via comparisons, so no subtraction overflow; e.g. sortIndex 2
     * against 1 gives 1. Nulls compare as equal, and any other type throws ClassCastException at
     * the cast.
     */
    @Override // java.util.Comparator
    public int compare(Object arg0, Object arg1) {
        DownloadEpisodeInfo downloadEpisodeInfo = (DownloadEpisodeInfo) arg0;
        DownloadEpisodeInfo downloadEpisodeInfo2 = (DownloadEpisodeInfo) arg1;
        if (downloadEpisodeInfo == null || downloadEpisodeInfo2 == null) {
            return 0;
        }
        if (downloadEpisodeInfo.sortIndex > downloadEpisodeInfo2.sortIndex) {
            return 1;
        }
        return downloadEpisodeInfo.sortIndex < downloadEpisodeInfo2.sortIndex ? -1 : 0;
    }

    /**
     * Required by Parcelable to rebuild instances and arrays of them.
     */
    public static final Creator<DownloadEpisodeInfo> CREATOR = new Creator<DownloadEpisodeInfo>() {
        @Override // android.os.Parcelable.Creator
        public DownloadEpisodeInfo createFromParcel(Parcel source) {
            return new DownloadEpisodeInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public DownloadEpisodeInfo[] newArray(int size) {
            return new DownloadEpisodeInfo[size];
        }
    };
}
