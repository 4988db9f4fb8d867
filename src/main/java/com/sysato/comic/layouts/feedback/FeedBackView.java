/*
 * Inflates the feedback form into this vertical layout and keeps its five type selectors, message
 * field and send button. The hosting page reaches these through the getters to attach its
 * listeners. clearListeners and release undo that wiring: the first removes the click and editor
 * listeners, the second empties the message.
 */
package com.sysato.comic.layouts.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;

/**
 * The feedback form: the five feedback types to pick one of, the message and the send button.
 */
public class FeedBackView extends LinearLayout {
    private final FeedBackSelectView problemView;
    private final FeedBackSelectView suggestView;
    private final FeedBackSelectView contentView;
    private final FeedBackSelectView choiceView;
    private final FeedBackSelectView otherView;
    private final EditText editView;
    private final TextView submitBtnView;

    public FeedBackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflated with this view as the root, so the form's children are added here and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.activity_feed_back_submit, this);
        problemView = findViewById(R.id.feed_back_problem);
        suggestView = findViewById(R.id.feed_back_suggest);
        contentView = findViewById(R.id.feed_back_content);
        choiceView = findViewById(R.id.feed_back_choice);
        otherView = findViewById(R.id.feed_back_other);
        editView = findViewById(R.id.feed_back_message);
        submitBtnView = findViewById(R.id.feed_back_submit);
    }

    public FeedBackSelectView getProblemView() {
        return problemView;
    }

    public FeedBackSelectView getSuggestView() {
        return suggestView;
    }

    public FeedBackSelectView getContentView() {
        return contentView;
    }

    public FeedBackSelectView getChoiceView() {
        return choiceView;
    }

    public FeedBackSelectView getOtherView() {
        return otherView;
    }

    public EditText getEditView() {
        return editView;
    }

    public TextView getSubmitBtnView() {
        return submitBtnView;
    }

    /** Drops the page's listeners from the type, message and send views. */
    public void clearListeners() {
        // The five selectors go through one loop, so a sixth type needs adding here as well as a
        // field.
        for (FeedBackSelectView view : new FeedBackSelectView[]{problemView, suggestView, contentView, choiceView, otherView}) {
            view.setOnClickListener(null);
        }
        submitBtnView.setOnClickListener(null);
        editView.setOnEditorActionListener(null);
    }

    /** Lets go of the message typed. */
    public void release() {
        // A null text leaves the field empty.
        editView.setText(null);
    }
}
