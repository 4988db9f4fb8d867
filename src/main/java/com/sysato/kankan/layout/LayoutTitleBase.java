package com.sysato.kankan.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the old community screens (BaseTitleActivity): a back button, the title and an
 * action text over the screen's content container.
 */
public class LayoutTitleBase extends LinearLayout {
    public FrameLayout contentContainer;
    public TextView titleText;
    public TextView backButton;
    public TextView actionText;

    public LayoutTitleBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentContainer = findViewById(R.id.container);
        titleText = findViewById(R.id.title_text);
        backButton = findViewById(R.id.title_back);
        actionText = findViewById(R.id.title_action);
    }
}
