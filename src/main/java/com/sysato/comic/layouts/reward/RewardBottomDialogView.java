/*
 * Inflates a layout into this frame and binds four image options, tagging each with its index 0 to
 * 3 so that one shared click listener can tell them apart through getTag. A locale check during
 * construction picks which pair of drawables the second and third options show. The constructor
 * runs initViews, so the fields are set before setItemClickListener can be called.
 */
package com.sysato.comic.layouts.reward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysato.comic.reward.R;

import app.font.LanguageUtils;

public class RewardBottomDialogView extends FrameLayout {
    private ImageView firstOptionView;
    private ImageView secondOptionView;
    private ImageView thirdOptionView;
    private ImageView fourthOptionView;

    public RewardBottomDialogView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context ctx){
        LayoutInflater.from(ctx).inflate(R.layout.secondLayout, this);
        // The second and third fields bind to eighthId and seventhId, so field order does not
        // follow the order of the id names, and the tags below follow field order.
        firstOptionView = findViewById(R.id.sixthId);
        secondOptionView = findViewById(R.id.eighthId);
        thirdOptionView = findViewById(R.id.seventhId);
        fourthOptionView = findViewById(R.id.ninthId);

        // Only the second and third images change here, while the first and fourth keep whatever
        // the layout gives them.
        if (LanguageUtils.helper.isAlternateLocale()) {
            secondOptionView.setImageResource(R.drawable.fourthDrawable);
            thirdOptionView.setImageResource(R.drawable.secondDrawable);
        } else {
            secondOptionView.setImageResource(R.drawable.thirdDrawable);
            thirdOptionView.setImageResource(R.drawable.firstDrawable);
        }

        // The tag tells the click listener which option was chosen
        firstOptionView.setTag(0);
        secondOptionView.setTag(1);
        thirdOptionView.setTag(2);
        fourthOptionView.setTag(3);
    }

    /**
     * Every option gets the same listener, which has to read the clicked view's Integer tag to
     * learn which option was chosen.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        firstOptionView.setOnClickListener(listener);
        secondOptionView.setOnClickListener(listener);
        thirdOptionView.setOnClickListener(listener);
        fourthOptionView.setOnClickListener(listener);
    }
}
