package com.sysato.comic.constants;

/**
 * Request codes of the old comic pages' requests, which their answers carry back.
 */
public final class ComicRequestCodes {
    /** A page of search results (SearchTagResultActivity). */
    public static final int SEARCH_RESULT = 3201;

    private ComicRequestCodes() {
    }
}
