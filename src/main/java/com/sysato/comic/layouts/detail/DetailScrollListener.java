package com.sysato.comic.layouts.detail;

/**
 * Hears when a {@link DetailScrollView} has been scrolled to the bottom of its content.
 */
public interface DetailScrollListener {
    void onScrollToBottom(int l, int t, int oldl, int oldt);
}
