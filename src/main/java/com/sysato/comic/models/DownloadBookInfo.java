/*
 * Download state of one cached book, which can be passed between Android components as a Parcel
 * and ordered by sortIndex. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is how Parcel finds that constructor. compare looks only
 * at its two arguments and never at the instance it is called on, so any instance can serve as a
 * Comparator.
 */
package com.sysato.comic.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * <p>
 * 缓存图书的状态对象
 */

public class DownloadBookInfo implements Parcelable, Comparator
{
    /**
     * Reads must follow writeToParcel's order and types; a swapped or missing read shifts every
     * later field, for example giving bookTitle bytes to status.
     */
    private DownloadBookInfo(Parcel in)
    {
        bookId = in.readInt();
        bookTitle = in.readString();
        status = in.readInt();
        state = in.readInt();
        sortIndex = in.readInt();
        downloadedSize = in.readLong();
        version = in.readInt();

        dirPath = in.readString();
        coverUrl = in.readString();

        progress = in.readFloat();
        totalSize = in.readLong();
    }

    public DownloadBookInfo()
    {
        // Ids, status, sortIndex and version start at -1, sizes and progress at 0, and the strings
        // at null.
        bookId = -1;
        bookTitle = null;
        status = -1;
        // Starts at 4, the same start value DownloadEpisodeInfo gives its state.
        state = 4;
        sortIndex = -1;
        downloadedSize = 0;
        version = -1;
        dirPath = null;
        coverUrl = null;

        progress = 0;
        totalSize = 0;
    }

    public int bookId;
    public String bookTitle;
    public int status;
    public int state;
    public int sortIndex;
    public long downloadedSize;
    public int version;
    public String dirPath;
    public String coverUrl;

    public float progress;
    public long totalSize;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(bookId);
        dest.writeString(bookTitle);
        dest.writeInt(status);
        dest.writeInt(state);
        dest.writeInt(sortIndex);
        dest.writeLong(downloadedSize);
        dest.writeInt(version);

        dest.writeString(dirPath);
        dest.writeString(coverUrl);

        dest.writeFloat(progress);
        dest.writeLong(totalSize);
    }

    public static final Creator<DownloadBookInfo> CREATOR = new Creator<DownloadBookInfo>()
    {
        @Override
        public DownloadBookInfo createFromParcel(Parcel in)
        {
            return new DownloadBookInfo(in);
        }

        @Override
        public DownloadBookInfo[] newArray(int size)
        {
            return new DownloadBookInfo[size];
        }
    };

    @Override
    public int compare(Object lhs, Object rhs)
    {
        // The casts throw ClassCastException if either argument is another type.
        DownloadBookInfo info1 = (DownloadBookInfo) lhs;
        DownloadBookInfo info2 = (DownloadBookInfo) rhs;
        // A null on either side compares as equal instead of throwing.
        if (info1 == null || info2 == null)
        {
            return 0;
        }
        // Sorts ascending by sortIndex: comparing sortIndex 2 with 5 returns -1, so index 2 comes
        // first, and equal indexes return 0.
        if (info1.sortIndex > info2.sortIndex)
        {
            return 1;
        } else if (info1.sortIndex < info2.sortIndex)
        {
            return -1;
        }

        return 0;
    }
}
