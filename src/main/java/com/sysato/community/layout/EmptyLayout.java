/*
 * Shows either a loading indicator or an error view inside one inflated panel, chosen by an
 * integer code passed to setEmptyType. The error view is public, so callers can reach it directly.
 */
package com.sysato.community.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sysato.comic.R;
import com.sysato.kankan.item.ItemListError;
import com.sysato.kankan.item.ItemListLoading;

public class EmptyLayout extends LinearLayout {

    private final Context context;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private ItemListLoading loadingView;
    public ItemListError errorView;

    private void initView() {
        // Inflating with a null root drops the layout attributes of the XML root, so addView below
        // gives the panel LinearLayout's default parameters.
        View view = View.inflate(context, R.layout.community_layout_empty, null);
        loadingView = (ItemListLoading) view.findViewById(R.id.loading_view);
        errorView = (ItemListError) view.findViewById(R.id.item_error);
        errorView.setClickable(true);
        addView(view);
    }

    // 1 and 3 show the error view, 2 shows the loading view, 4 hides the layout.
    public void setEmptyType(int type) {
        // Codes other than 1 to 4 change nothing. Code 4 hides only this layout and leaves each
        // child's visibility as the previous call set it.
        switch (type) {
            case 1:
                this.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                break;
            case 2:
                this.setVisibility(VISIBLE);
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                break;
            case 3:
                this.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                break;
            case 4:
                this.setVisibility(GONE);
                break;
        }
    }

}
