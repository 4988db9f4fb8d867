package com.sysato.comic.apps.player;

import android.content.Context;
import android.widget.TextView;

/** The newest comment on the video, shown over the player's corner while showing it is on. */
public class LatestComment extends TextView {
    private boolean autoShow;

    public LatestComment(Context context) {
        super(context);
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** Shows the text when showing comments by itself is on; an empty text hides the view. */
    public void show(CharSequence text) {
        setText(text);
        setVisibility(autoShow && text != null && text.length() > 0 ? VISIBLE : GONE);
    }
}
