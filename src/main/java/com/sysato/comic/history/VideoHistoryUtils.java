package com.sysato.comic.history;

import android.content.Context;

import com.sysato.comic.R;

/** The record line of a history row (HistoryItemView): the episode read or watched last. */
public class VideoHistoryUtils {

    public static String getHistoryText(Context context, int episode) {
        return context.getString(R.string.history_record, episode);
    }
}
