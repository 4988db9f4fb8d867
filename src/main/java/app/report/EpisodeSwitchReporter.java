package app.report;

import android.content.Context;
import android.os.Bundle;

import app.comic.util2.SpmReporter;

/**
 * Reports that the reader moved to another episode of the page it names, with the page the reader
 * came from.
 */
public abstract class EpisodeSwitchReporter {

    public static void report(Context context, String page, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("from_spmid", source);
        SpmReporter.reportEvent(page + ".switch_episode", bundle);
    }
}
