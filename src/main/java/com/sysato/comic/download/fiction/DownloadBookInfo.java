/*
 * Carries one downloaded book's details between components as a Parcelable and doubles as a
 * Comparator that orders books by sortOrder. The private Parcel constructor, called by CREATOR,
 * reads fields in exactly the order writeToParcel writes them, so a field added to one must be
 * added to the other at the same position. The public constructor marks unknown numeric fields
 * with -1.
 */
package com.sysato.comic.download.fiction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * flags is never parceled, so it comes back as 0 after unparceling. Both constructors also leave it
 * at 0.
 */
public class DownloadBookInfo implements Parcelable, Comparator {
    public int flags;
    public int bookId;
    public String title;
    public int category;
    public int status;
    public int sortOrder;
    public long timestamp;
    public int totalCount;
    public String author;
    public String coverUrl;
    public float progress;
    public long size;
    public String filePath;
    public String language;

    /**
     * Must read with the same types and in the same order as writeToParcel; a mismatch shifts
     * every later field.
     */
    private DownloadBookInfo(Parcel source) {
        this.bookId = source.readInt();
        this.title = source.readString();
        this.category = source.readInt();
        this.status = source.readInt();
        this.sortOrder = source.readInt();
        this.timestamp = source.readLong();
        this.totalCount = source.readInt();
        this.author = source.readString();
        this.coverUrl = source.readString();
        this.progress = source.readFloat();
        this.size = source.readLong();
        this.filePath = source.readString();
        this.language = source.readString();
    }

    /**
     * Defaults: ids, counts and sortOrder -1, status 4, progress, size and timestamp 0, strings
     * null.
     */
    public DownloadBookInfo() {
        this.bookId = -1;
        this.title = null;
        this.category = -1;
        this.status = 4;
        this.sortOrder = -1;
        this.timestamp = 0L;
        this.totalCount = -1;
        this.author = null;
        this.coverUrl = null;
        this.progress = 0.0f;
        this.size = 0L;
        this.filePath = null;
        this.language = null;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookId);
        dest.writeString(this.title);
        dest.writeInt(this.category);
        dest.writeInt(this.status);
        dest.writeInt(this.sortOrder);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.totalCount);
        dest.writeString(this.author);
        dest.writeString(this.coverUrl);
        dest.writeFloat(this.progress);
        dest.writeLong(this.size);
        dest.writeString(this.filePath);
        dest.writeString(this.language);
    }

    /**
     * Orders ascending by sortOrder using comparisons rather than subtraction, so values like -1
     * and Integer.MAX_VALUE cannot overflow; e.g. 3 against 7 gives -1. A null on either side
     * counts as equal, and any other argument type throws ClassCastException at the cast.
     */
    @Override // java.util.Comparator
    public int compare(Object arg0, Object arg1) {
        DownloadBookInfo downloadBookInfo = (DownloadBookInfo) arg0;
        DownloadBookInfo rhs = (DownloadBookInfo) arg1;
        if (downloadBookInfo == null || rhs == null) {
            return 0;
        }
        if (downloadBookInfo.sortOrder > rhs.sortOrder) {
            return 1;
        }
        return downloadBookInfo.sortOrder < rhs.sortOrder ? -1 : 0;
    }

    /**
     * Required by Parcelable; it rebuilds instances through the private constructor and makes
     * typed arrays.
     */
    public static final Creator<DownloadBookInfo> CREATOR = new Creator<DownloadBookInfo>() {
        @Override // android.os.Parcelable.Creator
        public DownloadBookInfo createFromParcel(Parcel in) {
            return new DownloadBookInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public DownloadBookInfo[] newArray(int size) {
            return new DownloadBookInfo[size];
        }
    };
}
