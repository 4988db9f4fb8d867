/*
 * Builds a fixed-height header bar with a full-width background image, a one-pixel coloured line
 * along the bottom, a back icon at the left and four equal tab text views inside a centred strip.
 * onMeasure computes every size and child rect once, while viewWidth or viewHeight is still zero.
 * On every pass it then measures each child exactly to its cached size, and onLayout only places
 * children at those rects. The rect objects from createRects and the views from inflateViews must
 * exist before the first measure. Content types 0 to 3 map to the forum, comic, video and book
 * tabs in both getContentType and setContentTypeSelected.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseCustomView;

public class CategoryTypeView extends BaseCustomView {

    /**
     * Child bounds in this view's coordinates, filled once in onMeasure and applied in onLayout;
     * commRect holds the bounds of forumTypeView.
     */
    private Rect lineRect;

    private Rect bgRect;

    private Rect backRect;
    private Rect typeBgRect;
    private Rect comicRect;
    private Rect videoRect;
    private Rect bookRect;
    private Rect commRect;

    public ImageView backView;
    private ImageView bgView;
    private ImageView bgLineView;
    private ImageView typeBgView;

    public TextView comicTypeView;
    public TextView videoTypeView;
    public TextView bookTypeView;
    public TextView forumTypeView;

    /**
     * Pixel dimensions read in loadDimens; paddingSmall is the inset of the tab row inside the
     * strip background on every side.
     */
    private int backPaddingLeft;
    private int paddingSmall;

    private int backWidth;
    private int backHeight;

    private int lineHeight;
    private int lineWidth;

    private int bgWidth;
    private int bgHeight;

    private int typeBgWidth;
    private int typeBgHeight;

    /**
     * All four tabs share this size, which measureTabView takes from bookTypeView alone.
     */
    private int tabWidth;
    private int tabHeight;

    public CategoryTypeView(Context context) {
        super(context);
    }

    public CategoryTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places the fourth tab, used for forumTypeView, directly right of the book tab on the same
     * row. It reads bookRect, so it must run after layoutBookRect, which in turn follows
     * layoutVideoRect and layoutComicRect.
     */
    private void layoutCommRect() {
        commRect.left = bookRect.right;
        commRect.right = commRect.left + tabWidth;
        commRect.top = comicRect.top;
        commRect.bottom = comicRect.bottom;
    }

    private void computeBgSize() {
        bgWidth = viewWidth;
        // Leaves the bottom pixel row for the line view
        bgHeight = viewHeight - 1;
    }

    private void computeLineSize() {
        lineWidth = viewWidth;
        lineHeight = 1;
    }

    /**
     * Records the size backView reports after measureView; layoutBackRect needs backWidth and
     * backHeight, so this must run first.
     */
    private void measureBackView() {
        measureView(backView);

        backWidth = backView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
    }

    private void measureTabView() {
        measureView(bookTypeView);
        tabWidth = bookTypeView.getMeasuredWidth();
        tabHeight = bookTypeView.getMeasuredHeight();
    }

    /**
     * The strip holds four tabs side by side plus paddingSmall on each side. With paddingSmall 4
     * and tabWidth 60, width is 8 + 240 = 248 and height is 8 + tabHeight. It reads tabWidth and
     * tabHeight, so measureTabView must come first.
     */
    private void computeTypeBgSize() {
        typeBgWidth = (paddingSmall << 1) + (tabWidth << 2);
        typeBgHeight = (paddingSmall << 1) + tabHeight;
    }

    private void layoutBgRect() {
        bgRect.left = 0;
        bgRect.right = bgWidth;
        bgRect.top = 0;
        bgRect.bottom = bgRect.top + bgHeight;
    }

    /**
     * The line takes the last pixel row, from viewHeight - 1 to viewHeight, directly below bgRect,
     * so the two together cover the full height.
     */
    private void layoutLineRect() {
        lineRect.left = 0;
        lineRect.right = lineWidth;
        lineRect.bottom = viewHeight;
        lineRect.top = lineRect.bottom - lineHeight;
    }

    /**
     * The shift binds after the subtraction, so the icon is centred vertically in the area above
     * the line. With viewHeight 49 and backHeight 24, top is (48 - 24) >> 1 = 12.
     */
    private void layoutBackRect() {
        backRect.left = backPaddingLeft;
        backRect.right = backRect.left + backWidth;
        backRect.top = viewHeight - 1 - backHeight >> 1;
        backRect.bottom = backRect.top + backHeight;
    }

    /**
     * Centres the strip horizontally across the full width and vertically above the line. With
     * viewWidth 720 and typeBgWidth 248, left is (720 - 248) >> 1 = 236; a strip wider than the
     * view gives a negative left.
     */
    private void layoutTypeBgRect() {
        typeBgRect.left = viewWidth - typeBgWidth >> 1;
        typeBgRect.right = typeBgRect.left + typeBgWidth;
        typeBgRect.top = viewHeight - 1 - typeBgHeight >> 1;
        typeBgRect.bottom = typeBgRect.top + typeBgHeight;
    }

    /**
     * The first tab sits paddingSmall inside the strip's top-left corner; the video, book and
     * forum rects copy its top and bottom and chain their left edges off it.
     */
    private void layoutComicRect() {
        comicRect.left = typeBgRect.left + paddingSmall;
        comicRect.right = comicRect.left + tabWidth;
        comicRect.top = typeBgRect.top + paddingSmall;
        comicRect.bottom = comicRect.top + tabHeight;
    }

    private void layoutVideoRect() {
        videoRect.left = comicRect.right;
        videoRect.right = videoRect.left + tabWidth;
        videoRect.top = comicRect.top;
        videoRect.bottom = comicRect.bottom;
    }

    private void layoutBookRect() {
        bookRect.left = videoRect.right;
        bookRect.right = bookRect.left + tabWidth;
        bookRect.top = comicRect.top;
        bookRect.bottom = comicRect.bottom;
    }

    /**
     * Deselects all four tabs so that setContentTypeSelected leaves at most one selected.
     */
    private void clearSelection() {
        comicTypeView.setSelected(false);
        videoTypeView.setSelected(false);
        bookTypeView.setSelected(false);
        forumTypeView.setSelected(false);
    }

    /**
     * Maps a clicked view's id to a content type by comparing it with the tabs' current ids: video
     * 2, book 3, comic 1, forum 0. Any other id falls back to 1, the comic type. The ids compared
     * are whatever the tabs hold at call time, so results depend on whether assignViewIds has run.
     */
    public int getContentType(int viewId) {
        if (viewId == videoTypeView.getId()) {
            return 2;
        } else if (viewId == bookTypeView.getId()) {
            return 3;
        } else if (viewId == comicTypeView.getId()) {
            return 1;
        } else if (viewId == forumTypeView.getId()) {
            return 0;
        }
        return 1;
    }

    /**
     * Gives the four tabs new ids. Above API level 17 each gets a View.generateViewId value, and
     * otherwise each gets a fixed resource id.
     */
    public void assignViewIds() {
        if (Build.VERSION.SDK_INT > 17) {
            comicTypeView.setId(View.generateViewId());
            videoTypeView.setId(View.generateViewId());
            bookTypeView.setId(View.generateViewId());
            forumTypeView.setId(View.generateViewId());
        } else {
            comicTypeView.setId(R.id.category_content_comic_type);
            videoTypeView.setId(R.id.category_content_video_type);
            bookTypeView.setId(R.id.category_content_book_type);
            forumTypeView.setId(R.id.category_content_forum_type);
        }
    }

    /**
     * Turns off clicks on all four tabs; enableTypeViews turns them back on. The back view is not
     * affected.
     */
    public void disableTypeViews() {
        comicTypeView.setClickable(false);
        videoTypeView.setClickable(false);
        bookTypeView.setClickable(false);
        forumTypeView.setClickable(false);
    }

    public void enableTypeViews() {
        comicTypeView.setClickable(true);
        videoTypeView.setClickable(true);
        bookTypeView.setClickable(true);
        forumTypeView.setClickable(true);
    }

    /**
     * Left empty; the width comes from the measure spec in onMeasure instead.
     */
    @Override
    public void readScreenWidth(Context context) {}

    @Override
    public void createRects(Context context) {

        backRect = new Rect();
        typeBgRect = new Rect();
        comicRect = new Rect();
        videoRect = new Rect();
        bookRect = new Rect();
        lineRect = new Rect();
        bgRect = new Rect();
        commRect = new Rect();
    }

    @Override
    public void inflateViews(Context context) {
        // Inflates the layout and attaches its children to this view, so the lookups below search
        // this view's own descendants.
        LayoutInflater.from(context).inflate(R.layout.category_type_view, this);

        backView = (ImageView) findViewById(R.id.back_view);
        bgView = (ImageView) findViewById(R.id.bg_view);
        bgLineView = (ImageView) findViewById(R.id.bg_line_view);
        typeBgView = (ImageView) findViewById(R.id.type_bg_view);

        comicTypeView = (TextView) findViewById(R.id.type_comic_view);
        videoTypeView = (TextView) findViewById(R.id.type_video_view);
        bookTypeView = (TextView) findViewById(R.id.type_book_view);
        forumTypeView = (TextView) findViewById(R.id.type_commun_view);

        // Only bgView and typeBgView get images through applyImage, and they are the two views
        // passed to releaseImage in onDetachedFromWindow. The tabs all use the same background
        // resource through applyBackground.
        applyImage(R.drawable.list_view_head_bg, bgView);
        bgLineView.setBackgroundColor(getResources().getColor(R.color.green_text_color));

        applyImage(R.drawable.mission_type_bg, typeBgView);
        applyBackground(R.drawable.mission_type_tab_bg, comicTypeView);
        applyBackground(R.drawable.mission_type_tab_bg, videoTypeView);
        applyBackground(R.drawable.mission_type_tab_bg, bookTypeView);
        applyBackground(R.drawable.mission_type_tab_bg, forumTypeView);
    }

    @Override
    public void loadDimens(Context context) {
        Resources res = context.getResources();

        backPaddingLeft = (int) res.getDimension(R.dimen.back_padding_left);
        paddingSmall = (int) res.getDimension(R.dimen.padding_very_small);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseImage(bgView);
        releaseImage(typeBgView);
    }

    /**
     * Ignores the given bounds and places every child at the rect cached in onMeasure;
     * forumTypeView uses commRect.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(backView, backRect);
        layoutView(bgView, bgRect);
        layoutView(bgLineView, lineRect);
        layoutView(typeBgView, typeBgRect);
        layoutView(comicTypeView, comicRect);
        layoutView(videoTypeView, videoRect);
        layoutView(bookTypeView, bookRect);
        layoutView(forumTypeView, commRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and rects are computed only while either cached dimension is zero, so once both
        // are set, later passes reuse them even if the width spec changes. Height always comes
        // from the category_tab_height dimension, and heightMeasureSpec is never read.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = (int) getResources().getDimension(R.dimen.category_tab_height);

            // Order matters here: the tab size feeds the strip size, the strip rect feeds the
            // comic rect, and each following tab chains off the one before it.
            computeBgSize();
            computeLineSize();
            measureBackView();
            measureTabView();
            computeTypeBgSize();

            layoutBgRect();
            layoutBackRect();
            layoutLineRect();
            layoutTypeBgRect();
            layoutComicRect();
            layoutVideoRect();
            layoutBookRect();
            layoutCommRect();
        }

        // Runs on every pass so each child is measured to its cached size, even when the block
        // above is skipped.
        measureExactly(backView, backWidth, backHeight);
        measureExactly(bgView, bgWidth, bgHeight);
        measureExactly(bgLineView, lineWidth, lineHeight);
        measureExactly(typeBgView, typeBgWidth, typeBgHeight);
        measureExactly(comicTypeView, tabWidth, tabHeight);
        measureExactly(videoTypeView, tabWidth, tabHeight);
        measureExactly(bookTypeView, tabWidth, tabHeight);
        measureExactly(forumTypeView, tabWidth, tabHeight);

        // Reports the cached size whatever specs the parent passes.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * No rect is recomputed for either state, so the tabs keep their positions whether the icon
     * shows or not.
     */
    public void setBackViewGone(boolean toBeHidden) {
        if (toBeHidden) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same listener receives clicks from all four tabs; passing the clicked view's id to
     * getContentType tells them apart.
     */
    public void setChangeTypeListener(OnClickListener listener) {
        comicTypeView.setOnClickListener(listener);
        videoTypeView.setOnClickListener(listener);
        bookTypeView.setOnClickListener(listener);
        forumTypeView.setOnClickListener(listener);
    }

    /**
     * Clears every tab first, then selects the tab for the type using the same mapping as
     * getContentType. Values outside 0 to 3 leave no tab selected.
     */
    public void setContentTypeSelected(int contentType) {
        clearSelection();
        switch (contentType) {
            case 0:
                forumTypeView.setSelected(true);
                break;
            case 1:
                comicTypeView.setSelected(true);
                break;
            case 2:
                videoTypeView.setSelected(true);
                break;
            case 3:
                bookTypeView.setSelected(true);
                break;
        }
    }
}
