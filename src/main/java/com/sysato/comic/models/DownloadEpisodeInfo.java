/*
 * Download state of one cached comic episode, which can be passed between Android components as a
 * Parcel and sorted by sortIndex. The private Parcel constructor must read the twelve fields in
 * the same order and with the same types that writeToParcel writes them, and CREATOR lets Parcel
 * call it. compare ignores the instance it is called on and uses only its two arguments, so any
 * instance works as a Comparator.
 */
package com.sysato.comic.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * <p>
 * 缓存漫画的章节状态
 */

public class DownloadEpisodeInfo implements Parcelable, Comparator
{
    public DownloadEpisodeInfo()
    {
        // Id, page count, sortIndex and position start at -1, byte counts, retries and progress at
        // 0, and the strings at null.
        episodeId = -1;
        title = null;
        imagePath = null;
        pageCount = -1;
        // Starts at 4, matching the start state in DownloadBookInfo.
        state = 4;
        sortIndex = -1;
        size = 0;
        position = -1;
        retryCount = 0;
        path = null;

        progress = 0;
        downloadedBytes = 0;
    }

    /**
     * Any added field needs a read here and a matching write in writeToParcel at the same
     * position, or the later fields are read from the wrong bytes.
     */
    private DownloadEpisodeInfo(Parcel in)
    {
        episodeId = in.readInt();
        title = in.readString();
        imagePath = in.readString();
        pageCount = in.readInt();
        state = in.readInt();
        sortIndex = in.readInt();
        size = in.readLong();
        position = in.readInt();
        retryCount = in.readInt();
        path = in.readString();

        progress = in.readFloat();
        downloadedBytes = in.readLong();
    }

    // 章节编号
    public int episodeId;

    // 章节名称
    public String title;

    // 图片地址
    public String imagePath;

    // 页数
    public int pageCount;

    // 下载状态
    public int state;

    // 章节下标
    public int sortIndex;

    // 总字节数
    public long size;

    // 队列中的位置
    public int position;

    // 下载次数
    public int retryCount;

    // 文件下载路径
    public String path;

    // 当前进度
    public float progress;

    // 已下载字节数
    public long downloadedBytes;

    @Override
    public int describeContents()
    {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(episodeId);
        dest.writeString(title);
        dest.writeString(imagePath);
        dest.writeInt(pageCount);
        dest.writeInt(state);
        dest.writeInt(sortIndex);
        dest.writeLong(size);
        dest.writeInt(position);
        dest.writeInt(retryCount);
        dest.writeString(path);

        dest.writeFloat(progress);
        dest.writeLong(downloadedBytes);
    }

    public static final Creator<DownloadEpisodeInfo> CREATOR = new Creator<DownloadEpisodeInfo>()
    {
        @Override
        public DownloadEpisodeInfo createFromParcel(Parcel in)
        {
            return new DownloadEpisodeInfo(in);
        }

        @Override
        public DownloadEpisodeInfo[] newArray(int size)
        {
            return new DownloadEpisodeInfo[size];
        }


    };

    @Override
    public int compare(Object lhs, Object rhs)
    {
        // Either cast throws ClassCastException when handed an object of another class.
        DownloadEpisodeInfo info1 = (DownloadEpisodeInfo) lhs;
        DownloadEpisodeInfo info2 = (DownloadEpisodeInfo) rhs;
        // A null on either side counts as equal rather than throwing.
        if (info1 == null || info2 == null)
        {
            return 0;
        }
        // Ascending by sortIndex: an episode at index 7 against one at 3 returns 1, so index 3
        // sorts first, and equal indexes return 0.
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
