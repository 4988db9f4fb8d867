/*
 * Keeps an ordered, growable list of ComicPage records together with a name and a has-more flag.
 * Pages are appended with addPage, read back by index and emptied with clear, which leaves name
 * and hasMore as they are.
 */
package com.sysato.comic.models;

import java.util.ArrayList;

public class ComicPageList {

    public static class ComicPage {

        public int id;
        public int[] values;
        public String label;
        public int startPage;
        public int endPage;
        public int pageCount;
        public int flags;

    }

    public ArrayList<ComicPage> pages = new ArrayList<ComicPageList.ComicPage>();
    public String name;
    public boolean hasMore;

    public ComicPageList() {
    }

    public void clear() {
        pages.clear();
    }

    public void addPage(ComicPage page) {
        pages.add(page);
    }

    /**
     * Delegates to ArrayList.get, so any index outside 0 to getPageCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public ComicPage getPage(int idx) {
        return pages.get(idx);
    }

    public int getPageCount() {
        return pages.size();
    }

}
