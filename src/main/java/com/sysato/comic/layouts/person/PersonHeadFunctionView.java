/*
 * Places four entries side by side in one row, with a bottom padding reserved beneath it.
 * createChildViews inflates and labels the entries and loadDimens reads the padding. onMeasure
 * measures all four, sizes every slot from the history entry and chains the rects left to right,
 * and onLayout then puts each entry at its rect. Unlike the other person layouts, the measurement
 * runs on every onMeasure call instead of once. refreshItems forwards a refresh to each entry.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemLayout;
import com.sysato.comic.layouts.items.PersonHeadFunctionItemView;

public class PersonHeadFunctionView extends BaseItemLayout {

    private PersonHeadFunctionItemView historyView;
    private PersonHeadFunctionItemView favoriteView;
    private PersonHeadFunctionItemView downloadView;
    private PersonHeadFunctionItemView missionView;

    private Rect historyRect;
    private Rect favoriteRect;
    private Rect downloadRect;
    private Rect missionRect;

    private int itemHeight; // SUPPRESS CHECKSTYLE
    private int itemWidth; // SUPPRESS CHECKSTYLE
    private int bottomPadding; // LINT SUPPRESS

    public PersonHeadFunctionView(Context context) {
        this(context, null);
    }

    public PersonHeadFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.item_press_color);
    }

    @Override
    public void createChildViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_person_head_function_view, this);
        historyView = (PersonHeadFunctionItemView) findViewById(R.id.person_history_view);
        favoriteView = (PersonHeadFunctionItemView) findViewById(R.id.person_favorite_view);
        downloadView = (PersonHeadFunctionItemView) findViewById(R.id.person_download_view);
        missionView = (PersonHeadFunctionItemView) findViewById(R.id.person_mission_view);
        // The findViewById lookups above must come first, because these calls replace the layout
        // IDs. API levels above JELLY_BEAN_MR1 get generated IDs, and older ones get fixed
        // resource IDs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            historyView.setId(View.generateViewId());
            favoriteView.setId(View.generateViewId());
            downloadView.setId(View.generateViewId());
            missionView.setId(View.generateViewId());
        } else {
            historyView.setId(R.id.person_history_index);
            favoriteView.setId(R.id.person_favorite_index);
            downloadView.setId(R.id.person_download_index);
            missionView.setId(R.id.person_point_index);
        }
        // This can follow the ID change because it uses the stored fields rather than ID lookups.
        setItemNames();
    }

    private void setItemNames() {
        missionView.getNameView().setText(R.string.person_mission);
        favoriteView.getNameView().setText(R.string.person_favorite_text);
        downloadView.getNameView().setText(R.string.person_download_text);
        historyView.getNameView().setText(R.string.person_history_text);
    }

    @Override
    public void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The view takes the full screen width no matter how wide the four slots add up to.
        mViewWidth = metrics.widthPixels;
    }

    @Override
    public void loadDimens(Context context) {
        Resources res = context.getResources();
        bottomPadding = (int) res.getDimension(R.dimen.person_head_function_view_padding_bottom);
    }

    @Override
    public void initRects(Context context) {
        historyRect = new Rect();
        favoriteRect = new Rect();
        downloadRect = new Rect();
        missionRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputed on every pass, so a change in the entries' size shows up at the next measure.
        measureItems();

        layoutHistoryRect();
        layoutFavoriteRect();
        layoutDownloadRect();
        layoutMissionRect();

        // For example, an item height of 150 and a bottomPadding of 20 give a view height of 170.
        mViewHeight = itemHeight + bottomPadding;
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
     protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rects hold coordinates relative to this view, so the l, t, r and b arguments are not
        // needed.
        historyView.layout(historyRect.left, historyRect.top, historyRect.right, historyRect.bottom);
        favoriteView.layout(favoriteRect.left, favoriteRect.top, favoriteRect.right, favoriteRect.bottom);
        downloadView.layout(downloadRect.left, downloadRect.top, downloadRect.right, downloadRect.bottom);
        missionView.layout(missionRect.left, missionRect.top, missionRect.right, missionRect.bottom);
    }

    private void measureItems() {
        missionView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        historyView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        downloadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        favoriteView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The history entry's size is used for all four slots, so the row assumes that the entries
        // are equally sized.
        itemWidth = historyView.getMeasuredWidth();
        itemHeight = historyView.getMeasuredHeight();
    }

    private void layoutHistoryRect() {
        historyRect.top = 0;
        historyRect.bottom = itemHeight;
        historyRect.left = 0;
        historyRect.right = itemWidth;
    }

    private void layoutFavoriteRect() {
        favoriteRect.top = 0;
        favoriteRect.bottom = itemHeight;
        // Each slot starts where the previous one ends. With itemWidth 270: history 0–270,
        // favorite 270–540, download 540–810 and mission 810–1080. This is why the rect methods
        // must run in this order.
        favoriteRect.left = historyRect.right;
        favoriteRect.right = favoriteRect.left + itemWidth;
    }

    private void layoutDownloadRect() {
        downloadRect.top = 0;
        downloadRect.bottom = itemHeight;
        downloadRect.left = favoriteRect.right;
        downloadRect.right = downloadRect.left + itemWidth;
    }

    private void layoutMissionRect() {
        missionRect.top = 0;
        missionRect.bottom = itemHeight;
        missionRect.left = downloadRect.right;
        missionRect.right = missionRect.left + itemWidth;
    }

    public final PersonHeadFunctionItemView getHistoryView() {
        return historyView;
    }

    public final PersonHeadFunctionItemView getFavoriteView() {
        return favoriteView;
    }

    public final PersonHeadFunctionItemView getDownloadView() {
        return downloadView;
    }

    public final PersonHeadFunctionItemView getMissionView() {
        return missionView;
    }

    public final void refreshItems() {
        historyView.refresh();
        favoriteView.refresh();
        downloadView.refresh();
        missionView.refresh();
    }
}
