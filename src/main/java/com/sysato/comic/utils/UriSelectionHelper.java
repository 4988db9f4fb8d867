package com.sysato.comic.utils;

import android.content.ContentUris;
import android.net.Uri;

public class UriSelectionHelper {

    /**
     * Builds "_id=<id>" from the uri's trailing id and adds the caller's selection with "and" when
     * it is non-empty. For example, id 42 with "read=1" gives "_id=42 and (read=1)".
     */
    public static String buildIdSelection(Uri uri, String selection) {
        StringBuffer sbSelection = new StringBuffer();
        long chapterId = ContentUris.parseId(uri);
        sbSelection.append("_id").append("=").append(chapterId);
        if (selection != null && selection.length() > 0) {
            sbSelection.append(" and (").append(selection).append(")");
        }
        return sbSelection.toString();
    }
}
