// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): a view that holds the layout its subclass names.
package com.mitavio.testsuite.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BaseLayoutView extends FrameLayout {
    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public abstract int getLayoutId();
}
