package com.sysato.comic.db.download.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of download_audio_book_chapter: one audio-book chapter queued or downloaded, with its file
 * and progress.
 */
public class DownloadAudioBookInfo implements Parcelable {
    public int id;
    public int audioBookId;
    public String title;
    public int episodeId;
    public int downloadStatus;
    public int episodeIndex;
    public long downloadSize;
    public String filePath;
    public String url;
    public float downloadPercent;
    public long size;
    public int fileStatus;

    public DownloadAudioBookInfo() {
    }

    protected DownloadAudioBookInfo(Parcel in) {
        id = in.readInt();
        audioBookId = in.readInt();
        title = in.readString();
        episodeId = in.readInt();
        downloadStatus = in.readInt();
        episodeIndex = in.readInt();
        downloadSize = in.readLong();
        filePath = in.readString();
        url = in.readString();
        downloadPercent = in.readFloat();
        size = in.readLong();
        fileStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(audioBookId);
        dest.writeString(title);
        dest.writeInt(episodeId);
        dest.writeInt(downloadStatus);
        dest.writeInt(episodeIndex);
        dest.writeLong(downloadSize);
        dest.writeString(filePath);
        dest.writeString(url);
        dest.writeFloat(downloadPercent);
        dest.writeLong(size);
        dest.writeInt(fileStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadAudioBookInfo> CREATOR = new Creator<DownloadAudioBookInfo>() {
        @Override
        public DownloadAudioBookInfo createFromParcel(Parcel in) {
            return new DownloadAudioBookInfo(in);
        }

        @Override
        public DownloadAudioBookInfo[] newArray(int size) {
            return new DownloadAudioBookInfo[size];
        }
    };
}
