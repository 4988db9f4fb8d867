/*
 * A small badge that shows how many filters are selected, or a plain filter icon when none are.
 */
package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavio.testsuite.R;

import java.util.Set;

public class AiLogFilterItemView extends RelativeLayout {

    public static final int DEFAULT_COUNT = 0;
    public View filterLayout;
    public TextView filterNumText;
    public View filterIcon;

    public AiLogFilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public AiLogFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AiLogFilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout with this view as its root, so the three looked-up children exist before
     * setData is called.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_ai_detail_log_filter, this);
        filterLayout = findViewById(R.id.adts_log_filter);
        filterNumText = findViewById(R.id.adts_filter_num);
        filterIcon = findViewById(R.id.adts_icon_filter);
    }

    /**
     * Null and empty sets both show the icon and hide the count; otherwise a set of three ids, for
     * example, shows 3 and hides the icon.
     */
    public void setData(Set<Integer> selectFilterIds) {
        if (selectFilterIds == null || selectFilterIds.isEmpty()) {
            filterNumText.setVisibility(GONE);
            filterIcon.setVisibility(VISIBLE);
            return;
        }
        filterNumText.setText(selectFilterIds.size() + "");
        filterNumText.setVisibility(VISIBLE);
        filterIcon.setVisibility(GONE);
    }
}
