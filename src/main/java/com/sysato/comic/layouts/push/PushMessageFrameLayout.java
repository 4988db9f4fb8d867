/*
 * Shows a stack of push-message banners in a transparent FrameLayout, with one PushMessageItemView
 * child per message, and removes a single banner by id with a slide-up animation. setPushMessages
 * rebuilds every child from a list. The click and close listeners must be set before
 * setPushMessages, because they are copied into each item view as it is created and later setter
 * calls do not reach views that already exist. itemViews mirrors the children so removeMessageById
 * can find a view by id.
 */
package com.sysato.comic.layouts.push;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sysato.comic.logics.push.PushCloseListener;
import com.sysato.comic.logics.push.PushClickListener;
import com.sysato.comic.models.pushmessage.PushMessagesDataResult;

import java.util.ArrayList;
import java.util.Iterator;

public class PushMessageFrameLayout extends FrameLayout {
    /**
     * Holds the item views in the order they were added. An entry is dropped as soon as its
     * removal starts, even though the view stays a child until its animation ends.
     */
    private ArrayList<PushMessageItemView> itemViews = new ArrayList<PushMessageItemView>();
    private PushClickListener clickListener;
    private PushCloseListener closeListener;
    private Context context;

    public PushMessageFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PushMessageFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setClickListener(PushClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(PushCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setPushMessages(ArrayList<PushMessagesDataResult.PushMessageItem> messages) {
        itemViews.clear();
        removeAllViews();
        // Iterates in reverse so the first message is added last. FrameLayout draws later children
        // above earlier ones, so for [A, B, C] the views are added as C, B, A and A ends up on
        // top.
        for (int i = messages.size() - 1; i >= 0; i--) {
            PushMessagesDataResult.PushMessageItem item = messages.get(i);
            if (item != null) {
                addMessageView(item);
            }
        }
    }

    private void addMessageView(PushMessagesDataResult.PushMessageItem item) {
        PushMessageItemView itemView = new PushMessageItemView(context);
        itemView.setBgColor(item.bgColor);
        PushMessagesDataResult.PushMessageItemContent[] contents = item.content;
        itemView.setIcon(item);
        itemView.setContents(contents, item.textColor);
        itemView.setTag(item);
        // The message id becomes the view id that removeMessageById matches against.
        itemView.setId(item.id);
        itemView.setClickListener(clickListener);
        itemView.setCloseListener(closeListener);
        // add item
        addView(itemView);
        itemViews.add(itemView);
    }

    public void removeMessageById(int id) {
        Iterator<PushMessageItemView> iterator = itemViews.iterator();
        while (iterator.hasNext()) {
            PushMessageItemView itemView = iterator.next();
            // Only the first view with a matching id is removed, because of the break. Any
            // duplicates stay.
            if (id == itemView.getId()) {
                animateAndRemove(itemView);
                iterator.remove();
                break;
            }
        }
    }

    private void animateAndRemove(final View view) {
        view.clearAnimation();
        // Animates from 0 to top minus bottom, which is minus the view's height. For example, top
        // 0 and bottom 120 slide the view up by 120 px, out of its own bounds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getTop() - view.getBottom());
        animator.setDuration(400);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed only when the animation ends, so the slide stays visible. A
                // cancelled animation leaves the view in place.
                view.setVisibility(GONE);
                PushMessageFrameLayout.this.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
