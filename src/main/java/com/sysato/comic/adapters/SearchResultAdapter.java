/*
 * Appends each page of search results to the inherited item list and keeps a footer state. That
 * state picks the footer row's text and decides whether the row is clickable. Callers move the
 * state through setFooterState or addResults, and hasMore reports whether the last page left more.
 */
package com.sysato.comic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.R;
import com.sysato.comic.models.SearchResult;

import java.util.Arrays;

/**
 * The old search pages' result list: one row per work (cover, title, author; the row's tag is its
 * SearchItemResult) and a footer row telling whether more are loading, none are left, or the page
 * failed (a tap on it then asks again).
 */
public class SearchResultAdapter extends FooterListAdapter<SearchResult.SearchItemResult> {
    public static final int FOOTER_MORE = 0;
    public static final int FOOTER_LOADING = 1;
    public static final int FOOTER_END = 2;
    public static final int FOOTER_FAILED = 3;

    /**
     * Starts as loading, so before the first page arrives the list shows only the footer with the
     * loading text.
     */
    private int footerState = FOOTER_LOADING;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener footerClickListener;

    public SearchResultAdapter(Context context, int emptyText) {
        super(context, emptyText);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        footerClickListener = listener;
    }

    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    /** Whether the list may go on: the last page said more are left. */
    public boolean hasMore() {
        // Only FOOTER_MORE counts; a loading, ended or failed footer all give false.
        return footerState == FOOTER_MORE;
    }

    public void addResults(SearchResult result, boolean hasMore) {
        // A page with null data still moves the footer on to MORE or END.
        if (result.data != null) {
            items.addAll(Arrays.asList(result.data));
        }
        setFooterState(hasMore ? FOOTER_MORE : FOOTER_END);
    }

    @Override
    public int getCount() {
        // The footer is always counted, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == items.size()) {
            // The cast holds because FooterListAdapter gives the footer its own view type, so a
            // recycled view here is always a footer TextView.
            TextView footer = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.search_tag_result_footer, parent, false);
            footer.setText(footerText());
            // Setting null in the other states clears a listener that a recycled footer may still
            // carry from a failed state.
            footer.setOnClickListener(footerState == FOOTER_FAILED ? footerClickListener : null);
            return footer;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.search_tag_result_item, parent, false);
        SearchResult.SearchItemResult item = items.get(position);
        ((SimpleDraweeView) row.findViewById(R.id.search_tag_result_cover)).setImageURI(item.imageUrl);
        ((TextView) row.findViewById(R.id.search_tag_result_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.search_tag_result_author)).setText(item.author);
        row.setTag(item);
        row.setOnClickListener(itemClickListener);
        return row;
    }

    private CharSequence footerText() {
        switch (footerState) {
            case FOOTER_LOADING:
                return context.getText(R.string.search_tag_result_loading);
            case FOOTER_FAILED:
                return context.getText(R.string.search_tag_result_failed);
            case FOOTER_END:
                // With no results, the end footer shows the empty text instead of the end message.
                return context.getText(items.isEmpty() ? emptyText : R.string.search_tag_result_end);
            default:
                // FOOTER_MORE shows no text.
                return "";
        }
    }
}
