package com.sysato.comic.apps.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The brightness and volume prompt in the middle of the player: an icon over a level bar,
 * shown while a drag changes the level and hidden a second after the last change.
 */
public class ShowChangeLayout extends FrameLayout {
    private static final long HIDE_DELAY = 1000L;
    private final LinearLayout content;
    private final ImageView icon;
    private final ProgressBar level;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ShowChangeLayout(Context context) {
        this(context, null);
    }

    public ShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        level = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        level.setMax(100);
        content.addView(icon);
        content.addView(level, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setProgress(int progress) {
        level.setProgress(progress);
    }

    /** 1 is portrait, 0 landscape: the icon stands above the bar, or beside it. */
    public void setOrientation(int orientation) {
        content.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void showAndAutoHide() {
        setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY);
    }

    public void showAndHide() {
        showAndAutoHide();
    }
}
