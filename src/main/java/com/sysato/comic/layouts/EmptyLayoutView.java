/*
 * Wraps an inflated retry view and a LoadingView in a white frame. setEmptyType switches between
 * the two views or hides the whole frame, and setOnRetryClickListener supplies the retry action.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sysato.comic.base.ui.R;

public class EmptyLayoutView extends FrameLayout {
    private final Context context;
    private View retryView;
    private LoadingView loadingView;

    public EmptyLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, then added below as this frame's only child.
        View view = View.inflate(context, R.layout.v, null);
        retryView = view.findViewById(R.id.t0);
        loadingView = (LoadingView) view.findViewById(R.id.u0);

        // A clickable loading view with an empty listener takes taps itself, so touches over the
        // loader do not reach views behind this frame.
        loadingView.setClickable(true);
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The retry view is clickable even before any listener is set, so it also takes taps.
        retryView.setClickable(true);

        setBackgroundColor(Color.WHITE);

        addView(view);
    }

    /**
     * 设置空布局界面
     *
     * @param type 1、3：显示重试  2：显示加载动画  4：隐藏界面
     */
    public void setEmptyType(int type) {
        // Types 1 and 3 give the same result, and any value outside 1 to 4 changes nothing.
        switch (type) {
            case 1:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                retryView.setVisibility(VISIBLE);
                break;
            case 2:
                setVisibility(VISIBLE);
                loadingView.setVisibility(VISIBLE);
                retryView.setVisibility(GONE);
                break;
            case 3:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                retryView.setVisibility(VISIBLE);
                break;
            case 4:
                // Only the frame is hidden here. The children keep their last visibility until
                // another type sets them again.
                setVisibility(GONE);
                break;
        }
    }

    public void setOnRetryClickListener(final View.OnClickListener clickListener) {
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at click time, so passing null leaves a retry view that
                // takes taps and does nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

}
