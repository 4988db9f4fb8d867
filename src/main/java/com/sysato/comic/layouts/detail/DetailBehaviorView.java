/*
 * Lays out one row of equal-width icon buttons for a comic detail page: start or continue reading,
 * favorite, an optional download button, and reward. A white count label sits over the first
 * button's icon. Each button is a TextView inflated from one item layout, with its icon drawn
 * above the text. Callers reach the buttons through setters and getters, which choose the index by
 * whether download mode is on. Sizes are worked out once in onMeasure from the screen width read
 * in loadSizes and kept in Rects that onLayout applies. enableDownloadMode rebuilds the icons,
 * children, labels and Rects with four buttons.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.animation.view.spring.ViewPropertySpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.sysato.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;

public class DetailBehaviorView extends AbsViewGroup {

    private int buttonWidth;
    private int buttonHeight;
    private int buttonPadding;

    /**
     * Three buttons by default, and enableDownloadMode raises it to four. Every per-button array
     * and loop is sized from this value, so they must all be rebuilt together whenever it changes.
     */
    private int buttonCount = 3;

    private Rect[] buttonBounds;
    private Rect countBounds;

    private TextView[] buttons;
    private TextView countView;
    private Drawable icons[];
    private Context context;

    public DetailBehaviorView(Context context) {
        this(context, null);
    }

    public DetailBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Icon order with download mode on is reading, favorite, download, reward. With three buttons,
     * createIcons skips the download entry and gives index 2 the reward icon.
     */
    private static final int[] iconIds = new int[]{
            R.drawable.detail_recover_reading,
            R.drawable.detail_collection_selector,
            R.drawable.ic_download,
            R.drawable.detail_reward,
    };

    /**
     * Decides whether index 2 is the download button or the reward button. The reward button is
     * always the last one in either mode.
     */
    private boolean downloadEnabled = false;

    @Override
    public void inflateViews(Context context) {

        // Stored so enableDownloadMode can inflate new buttons later, and because createButtons
        // builds countView from this field rather than from its argument.
        this.context = context;

        buttonCount = 3;
        createIcons();
        createButtons(context);
        updateButtonTexts();
    }

    public void enableDownloadMode() {
        downloadEnabled = true;
        buttonCount = 4;
        createIcons();
        // Click listeners set before this call stay on the removed buttons, so callers must attach
        // them again after enabling download mode.
        removeAllViews();
        createButtons(context);
        updateButtonTexts();
        createRects();
        relayoutChildren();
    }

    private void createIcons() {
        icons = new Drawable[buttonCount];
        for (int index = 0; index < buttonCount; index++) {
            //因为奖励的ICON在总数为4时取的是3，所以这里需要特殊处理
            if (!downloadEnabled && index == 2) {
                icons[index] = getResources().getDrawable(iconIds[3]);
            } else {
                icons[index] = getResources().getDrawable(iconIds[index]);
            }
        }
    }

    private void createButtons(Context context) {
        buttons = new TextView[buttonCount];
        LayoutInflater flater = LayoutInflater.from(context);
        for (int index = 0; index < buttonCount; index++) {
            buttons[index] = (TextView) flater.inflate(R.layout.activity_detail_behavior_item_view, null);
            // The icon goes in the top slot, and onMeasure later reads it back from there to size
            // the count label.
            buttons[index].setCompoundDrawablesWithIntrinsicBounds(null, icons[index], null, null);
            buttons[index].setBackgroundResource(R.drawable.list_item_selector);
            buttons[index].setGravity(Gravity.CENTER);

            addView(buttons[index]);
        }
        // Added after the buttons so it draws on top of the first button's icon.
        countView = new TextView(this.context);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.WHITE);
        addView(countView);
    }

    public void playScaleAnimation() {
        Spring spring = SpringSystem.create().createSpring();
        spring.addListener(new ViewPropertySpringListener(buttons[0], View.SCALE_X));
        spring.addListener(new ViewPropertySpringListener(buttons[0], View.SCALE_Y));
        spring.addListener(new ViewPropertySpringListener(countView, View.SCALE_X));
        spring.addListener(new ViewPropertySpringListener(countView, View.SCALE_Y));
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 3));
        spring.setCurrentValue(1, true);
        spring.setEndValue(1.2f);
        // Putting the spring at rest on 1.2 and then targeting 1 makes the first button and the
        // count label jump to 120% and spring back. The low friction of 3 lets them overshoot and
        // wobble before settling, and the two calls above have no visible effect once this runs.
        spring.setCurrentValue(1.2f, true);
        spring.setEndValue(1);
        spring.setVelocity(0);
    }

    private void updateButtonTexts() {
        buttons[downloadEnabled ? 3 : 2].setText(R.string.detail_reward_text);
        if (downloadEnabled) {
            buttons[2].setText(R.string.download);
        }
    }

    public final void setFavoriteText(boolean isFavorite) {
        if (isFavorite) {
            buttons[1].setText(R.string.detail_cancel_favorite_text);
        } else {
            buttons[1].setText(R.string.detail_favorite_text);
        }
    }

    public final void setFavoriteSelected(boolean isFavorite) {
        if (isFavorite) {
            buttons[1].setSelected(true);
        } else {
            buttons[1].setSelected(false);
        }
    }

    public final void setHistoryClickListener(OnClickListener listener) {
        buttons[0].setOnClickListener(listener);
    }

    public final void setFavoriteClickListener(OnClickListener listener) {
        buttons[1].setOnClickListener(listener);
    }

    public final void setDownloadClickListener(OnClickListener listener) {
        if (downloadEnabled) {
            buttons[2].setOnClickListener(listener);
        }
    }

    public final void setRewardClickListener(OnClickListener listener) {
        buttons[downloadEnabled ? 3 : 2].setOnClickListener(listener);
    }

    /**
     * The text size shrinks in steps as the count gains digits so it fits the square over the
     * icon. Above 9999 uses the 8sp size, 1000 to 9999 the 10sp size, and 100 to 999 the smallest
     * size. 99 and below, including zero or negatives, use the extra-smaller size.
     */
    public final void setHistoryState(final int chapterIndex, boolean hasRecord, int readCount) {
        if (readCount > 9999) {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size_8sp));
        } else if (readCount > 999) {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size_10sp));
        } else if (readCount <= 999 && readCount > 99) {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size));
        } else {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_extra_smaller_size));
        }
        countView.setText(Integer.toString(readCount));
        if (hasRecord) {
            buttons[0].setText(getResources().getString(R.string.detail_continue));
        } else {
            buttons[0].setText(R.string.detail_no_record_text);
        }
    }

    @Override
    public void loadSizes(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
    }

    @Override
    public void loadDimens(Context context) {

    }

    @Override
    public void createRects() {
        buttonBounds = new Rect[buttonCount];
        for (int index = 0; index < buttonCount; index++) {
            buttonBounds[index] = new Rect();
        }
        countBounds = new Rect();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Sizes are computed only once. After height is set, every later pass reuses the stored
        // Rects and only reports the size.
        if (width == 0 || height == 0) {

            buttonPadding = (int) getResources().getDimension(R.dimen.padding_middle);

            //注意：这种写法适用于每个Button的宽度和高度都一样，所以只需要计算一个Button就可以了
            buttons[0].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Width is split evenly by integer division, e.g. 1080 px over four buttons gives 270
            // each, and any remainder is left empty at the right end.
            buttonWidth = width / buttonCount;
            buttonHeight = buttons[0].getMeasuredHeight();
            for (int index = 0; index < buttonCount; index++) {
                buttons[index].measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
            }

            // The count label is a square as wide as the icon, read from the top compound drawable
            // set in createButtons.
            int w = buttons[0].getCompoundDrawables()[1].getIntrinsicWidth();
            countView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));

            for (int index = 0; index < buttonCount; index++) {
                buttons[index].setTextColor(Color.BLACK);
                buttons[index].setPadding(0, buttonPadding, 0, buttonPadding); // 修改text和图标间距
                buttonBounds[index].left = index * buttonWidth;
                buttonBounds[index].right = buttonBounds[index].left + buttonWidth;
                buttonBounds[index].top = 0;
                // The bottom adds the padding on both sides because buttonHeight was measured
                // before setPadding ran.
                buttonBounds[index].bottom = buttonBounds[index].top + buttonHeight + buttonPadding * 2;
            }

            // The label is centred over the first button and pushed down by the top padding, so it
            // sits where the icon starts. For example, a 270 px button and a 60 px icon give left
            // 105 and right 165.
            countBounds.left = buttonWidth / 2 - w / 2;
            countBounds.right = countBounds.left + w;
            countBounds.top = buttonBounds[0].top + buttonPadding;
            countBounds.bottom = countBounds.top + w;

            // Matches the buttons' bottom edge, e.g. a 100 px natural height with 16 px padding
            // gives 132.
            height = buttonHeight + (buttonPadding << 1);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].layout(buttonBounds[i].left, buttonBounds[i].top, buttonBounds[i].right, buttonBounds[i].bottom);
        }
        countView.layout(countBounds.left, countBounds.top, countBounds.right, countBounds.bottom);
    }

    public TextView getHistoryView() {
        return this.buttons[0];
    }

    public TextView getFavoriteView() {
        return this.buttons[1];
    }

    public TextView getDownLoadView() {
        // Returns null while download mode is off, since index 2 then holds the reward button.
        return downloadEnabled ? this.buttons[2] : null;
    }

    public TextView getRewardView() {
        return this.buttons[downloadEnabled ? 3 : 2];
    }

}
