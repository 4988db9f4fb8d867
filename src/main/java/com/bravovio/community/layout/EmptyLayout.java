/*
 * A LinearLayout that inflates one child layout holding a loading indicator and an error view, and
 * switches which one shows through setEmptyType. Both constructors store the context and inflate
 * right away, so loadingView and errorView are set before any setEmptyType call can reach them.
 */
package com.bravovio.community.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sysato.kankan.item.ItemListError;
import com.sysato.kankan.item.ItemListLoading;
import com.bravovio.community.R;

/**
 * 管理ItemListError的显示和隐藏
 *
 */
public class EmptyLayout extends LinearLayout {

    private final Context context;
    private ItemListLoading loadingView;
    public ItemListError errorView;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflating with a null root and then calling addView makes the whole inflated layout a
        // single child of this view; with no root, the XML root's own layout_ attributes are not
        // applied.
        View view = View.inflate(context, R.layout.community_layout_empty, null);
        loadingView = (ItemListLoading) view.findViewById(R.id.loading);
        errorView = (ItemListError) view.findViewById(R.id.item_error);
        // Clickable makes the error view take touch events itself, even before any click listener
        // is attached.
        errorView.setClickable(true);
        addView(view);
    }

    /**
     * 设置页面状态
     *
     * @param type 1：加载失败，2：加载中，4：隐藏
     */
    public void setEmptyType(int type) {
        // Any other type, including 3, leaves both views unchanged. Type 4 hides this layout
        // itself; types 1 and 2 make it visible again and switch the children.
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
            case 4:
                this.setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}
