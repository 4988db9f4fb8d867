/*
 * Shows a stack of notice bars, one per message item, inside a transparent frame. setMessages
 * replaces the whole stack, building a NoticeBar for each non-null item. removeMessageView slides
 * one bar up out of sight and then removes it. messageViews tracks the bars that can still be
 * dismissed. The click and close listeners are copied into each bar when it is built, so they must
 * be set before setMessages to reach those bars.
 */
package com.sysato.comic.push.layout;

import app.notice.ApiResponse;
import app.push.PushClickListener;
import app.push.PushCloseListener;
import notice.NoticeBar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

public class PushMessageFrameLayout extends FrameLayout {
    private ArrayList<NoticeBar> messageViews = new ArrayList<>();
    private Context context;
    private PushClickListener mPushClickListener;
    private PushCloseListener mPushCloseListener;

    public PushMessageFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The bar takes item.id as its view id, which removeMessageView later matches against; the
     * item itself is kept as the view tag.
     */
    private void addMessageView(ApiResponse.MessageItem item) {
        NoticeBar noticeBar = new NoticeBar(context);
        noticeBar.setBgColor(item.bgColor);
        final ApiResponse.StyledText[] content = item.content;
        noticeBar.setIcon(item);
        noticeBar.setSegments(content, item.textColor);
        noticeBar.setTag(item);
        noticeBar.setId(item.id);
        noticeBar.setClickListener(mPushClickListener);
        noticeBar.setCloseListener(mPushCloseListener);
        addView(noticeBar);
        messageViews.add(noticeBar);
    }

    private void dismissView(final View view) {
        view.clearAnimation();
        // The end value, top minus bottom, is minus the bar's height: a bar with top 100 and
        // bottom 160 ends at -60, one full height above its start.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getTop() - view.getBottom());
        objectAnimator.setDuration(400);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(GONE);
                removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public void setMessages(ArrayList<ApiResponse.MessageItem> messageItems) {
        messageViews.clear();
        removeAllViews();
        // Walks the list from last to first, so the last item is added first. In a FrameLayout
        // later children draw on top, which puts the first item's bar uppermost.
        for (int i = messageItems.size() - 1; i >= 0; i--) {
            ApiResponse.MessageItem item = messageItems.get(i);
            if (item != null) {
                addMessageView(item);
            }
        }
    }

    /**
     * Dismisses only the first tracked bar whose id matches; if none matches, nothing happens. The
     * bar leaves the list at once, but its view is removed only when the animation ends.
     */
    public void removeMessageView(int itemId) {
        Iterator<NoticeBar> iterator = messageViews.iterator();
        while (iterator.hasNext()) {
            NoticeBar noticeBar = iterator.next();
            if (itemId == noticeBar.getId()) {
                dismissView(noticeBar);
                iterator.remove();
                break;
            }
        }
    }

    public void setClickListener(PushClickListener l) {
        this.mPushClickListener = l;
    }

    public void setCloseListener(PushCloseListener l) {
        this.mPushCloseListener = l;
    }
}
