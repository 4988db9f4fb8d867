/*
 * Mutable holder for a page total, page index, label, chapter id, source type and state, with no
 * JSON mapping.
 */
package com.sysato.comic.models;

public class ProgressInfo {

    public int pageTotal;
    public int pageIndex;
    public String label;
    public int chapterId;
    public int sourceType;
    public int state;

}
