/*
 * Listens on the feedback message field and sends the feedback when the keyboard's send action
 * fires.
 */
package com.sysato.comic.apps;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send key on the feedback message sends it.
 */
final class FeedBackEditorActionListener implements TextView.OnEditorActionListener {
    private final FeedBackSubmitActivity activity;

    FeedBackEditorActionListener(FeedBackSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the send action; any other action returns false and keeps its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            activity.submitFeedBack();
            return true;
        }
        return false;
    }
}
