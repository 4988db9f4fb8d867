/*
 * Carries one chapter's download record between components as a Parcelable, and can take over
 * another record's values while keeping its own id. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.sysato.comic.db.download.audio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A row of download_audio_book_chapter: one audio-book chapter queued or downloaded, with its file
 * and progress. As a Comparator it orders chapters by episodeIndex.
 */
public class DownloadAudioBookInfo implements Parcelable, Comparator {
    /**
     * Row id; mergeFrom leaves it unchanged.
     */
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

    /**
     * Must read in the same order and with the same types as writeToParcel; changing one side
     * alone shifts every later field.
     */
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

    /** Takes every field of other but the row id, so a save replaces this row. */
    public void mergeFrom(DownloadAudioBookInfo other) {
        audioBookId = other.audioBookId;
        title = other.title;
        episodeId = other.episodeId;
        downloadStatus = other.downloadStatus;
        episodeIndex = other.episodeIndex;
        downloadSize = other.downloadSize;
        filePath = other.filePath;
        url = other.url;
        downloadPercent = other.downloadPercent;
        size = other.size;
        fileStatus = other.fileStatus;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // A null on either side compares as equal rather than throwing; a non-null argument that
        // is not a DownloadAudioBookInfo throws ClassCastException.
        if (lhs == null || rhs == null) {
            return 0;
        }
        // Example: indexes 2 and 5 give a negative result, so chapter 2 sorts first;
        // Integer.compare avoids the overflow a subtraction could hit.
        return Integer.compare(((DownloadAudioBookInfo) lhs).episodeIndex, ((DownloadAudioBookInfo) rhs).episodeIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild records, and arrays of them, from a Parcel.
     */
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
