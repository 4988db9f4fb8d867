/*
 * Lays out one favorites row by hand: a cover image on the left, a title with a status icon to its
 * right, actor and episode text stacked under the title, a one-pixel dividing line along the
 * bottom, and an update badge at the top right. The children come from an inflated layout.
 * onMeasure derives every size from the screen width and the children's content and fills one Rect
 * per child, and onLayout just applies those rects. The setters change content, and setUpdateFlag
 * also shows or hides the badge and, through hasUpdate, decides how wide the title may be.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import view.BaseCompoundView;
import com.bravovio.image.ImageLoader;

/**
 * 收藏Item
 */
public class FavoriteItemView extends BaseCompoundView {
    private ImageView coverView;
    private ImageView statusView;
    private ImageView dividingLineView;
    private TextView episodeView;
    private TextView titleView;
    private TextView actorView;

    private ImageView favoriteUpdateView;

    private int coverWidth;
    private int coverHeight;

    private int titleWidth;
    private int titleHeight;

    private int actorWidth;
    private int actorHeight;

    private int episodeWidth;
    private int episodeHeight;

    private int dividingLineWidth;
    private int dividingLineHeight;

    private int statusWidth;
    private int statusHeight;

    private int favoriteUpdateWidth;
    private int favoriteUpdateHeight;

    private int coverPaddingLeft;
    private int coverPaddingTop;
    private int coverPaddingBottom;
    private int textPaddingLeft;
    private int actorPaddingTop;
    private int episodePaddingTop;
    private int likePaddingRight;
    private int favoriteUpdatePaddingRight;
    private int coverPadding;

    private Rect coverRect;
    private Rect statusRect;
    private Rect titleRect;
    private Rect actorRect;
    private Rect episodeRect;
    private Rect dividingLineRect;
    private Rect favoriteUpdateRect;

    /**
     * Set by setUpdateFlag and read only by measureTitle.
     */
    private boolean hasUpdate;

    public FavoriteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All sizes and rects are computed once, while screenWidth or measuredHeight is still 0. Once
        // measuredHeight is set below, later passes reuse the cached rects and only report the stored
        // size.
        if (screenWidth == 0 || measuredHeight == 0) {
            // Order matters: the cover size and the badge width must both be known before
            // measureTitle subtracts them from the screen width.
            computeCoverSize();
            measureFavoriteUpdate();
            // Each child is then measured at exactly the size just computed for it.
            favoriteUpdateView.measure(MeasureSpec.makeMeasureSpec(favoriteUpdateWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(favoriteUpdateHeight, MeasureSpec.EXACTLY));

            measureTitle();
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

            measureStatus();
            statusView.measure(MeasureSpec.makeMeasureSpec(statusWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(statusHeight, MeasureSpec.EXACTLY));

            measureActor();
            actorView.measure(MeasureSpec.makeMeasureSpec(actorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(actorHeight, MeasureSpec.EXACTLY));

            measureEpisode();
            episodeView.measure(MeasureSpec.makeMeasureSpec(episodeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(episodeHeight, MeasureSpec.EXACTLY));

            measureDividingLine();
            dividingLineView.measure(MeasureSpec.makeMeasureSpec(dividingLineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividingLineHeight, MeasureSpec.EXACTLY));

            // Row height is the padded cover plus the divider, so text heights never change it; it
            // must be set before layoutDividingLine, which anchors the divider to it.
            measuredHeight = coverPaddingTop + coverHeight + coverPaddingBottom + dividingLineHeight;

            // Rects are filled in dependency order: the title follows the cover, the status and
            // actor follow the title, and the episode follows the actor.
            layoutCover();
            layoutTitle();
            layoutStatus();
            layoutActor();
            layoutEpisode();
            layoutDividingLine();
            layoutFavoriteUpdate();
        }
        setMeasuredDimension(screenWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions come only from the cached rects; the bounds passed in by the parent are not
        // used.
        coverView.layout(coverRect.left, coverRect.top, coverRect.right, coverRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        statusView.layout(statusRect.left, statusRect.top, statusRect.right, statusRect.bottom);
        actorView.layout(actorRect.left, actorRect.top, actorRect.right, actorRect.bottom);
        episodeView.layout(episodeRect.left, episodeRect.top, episodeRect.right, episodeRect.bottom);
        dividingLineView.layout(dividingLineRect.left, dividingLineRect.top, dividingLineRect.right, dividingLineRect.bottom);
        favoriteUpdateView.layout(favoriteUpdateRect.left, favoriteUpdateRect.top, favoriteUpdateRect.right, favoriteUpdateRect.bottom);
    }

    @Override
    public void initViews(Context context) {
        // Inflates the row's children into this view; each id looked up below must exist in that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.activity_favorite_item_view, this);

        coverView = (ImageView) findViewById(R.id.cover_view);
        statusView = (ImageView) findViewById(R.id.status_view);
        dividingLineView = (ImageView) findViewById(R.id.dividing_line_view);
        episodeView = (TextView) findViewById(R.id.episode_view);
        titleView = (TextView) findViewById(R.id.title_view);
        actorView = (TextView) findViewById(R.id.actor_view);

        favoriteUpdateView = (ImageView) findViewById(R.id.favorite_update_view);
    }

    @Override
    public void initSizes(Context context) {
        // The width comes from the default display, so the row always spans the whole screen
        // whatever the parent's size.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        coverPaddingLeft = (int) resources.getDimension(R.dimen.category_item_cover_padding_left);
        coverPaddingTop = (int) resources.getDimension(R.dimen.category_item_cover_padding_top);
        coverPaddingBottom = (int) resources.getDimension(R.dimen.category_item_cover_padding_bottom);
        textPaddingLeft = (int) resources.getDimension(R.dimen.category_item_text_padding_left);
        actorPaddingTop = (int) resources.getDimension(R.dimen.category_item_actor_padding_top);
        episodePaddingTop = (int) resources.getDimension(R.dimen.category_item_episode_padding_top);
        likePaddingRight = (int) resources.getDimension(R.dimen.category_item_like_padding_right);

        // coverPadding only feeds the cover size formula; coverPaddingLeft is the cover's actual
        // left offset.
        coverPadding = (int) resources.getDimension(R.dimen.cover_padding);

        favoriteUpdatePaddingRight = (int) resources.getDimension(R.dimen.favorite_update_padding_right);
    }

    @Override
    public void initRects(Context context) {
        coverRect = new Rect();
        statusRect = new Rect();
        titleRect = new Rect();
        actorRect = new Rect();
        episodeRect = new Rect();
        dividingLineRect = new Rect();

        favoriteUpdateRect = new Rect();
    }

    private void computeCoverSize() {
        // Screen width minus four cover paddings, divided by 3.3, with height at 1.3125 times the
        // width; for example width 1080 and coverPadding 10 give (1080 - 40) / 3.3 = 315 wide and
        // 315 * 1.3125 = 413 tall after truncation.
        coverWidth = (int) ((screenWidth - (coverPadding << 2)) / 3.3f);
        coverHeight = (int) (coverWidth * 1.3125f);
    }

    private void measureTitle() {
        // Measured unconstrained only to learn the natural text height; the width is then set from
        // the space left.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        titleHeight = titleView.getMeasuredHeight();

        // With the badge showing, the title stops before the badge and its right padding;
        // otherwise it stops likePaddingRight from the edge.
        if(hasUpdate) {
            titleWidth = screenWidth - coverPaddingLeft - coverWidth - textPaddingLeft - favoriteUpdatePaddingRight - favoriteUpdateWidth;
        } else {
            titleWidth = screenWidth - coverPaddingLeft - coverWidth - textPaddingLeft - likePaddingRight;
        }
    }

    private void measureStatus() {
        Drawable drawable = statusView.getDrawable();
        // Without a drawable the previous status size is kept, which is 0 on the first pass.
        if (drawable != null) {
            statusWidth = drawable.getIntrinsicWidth();
            statusHeight = drawable.getIntrinsicHeight();
        }
    }

    private void measureActor() {
        // Actor and episode keep their natural text sizes, unlike the title.
        actorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        actorWidth= actorView.getMeasuredWidth();
        actorHeight = actorView.getMeasuredHeight();
    }

    private void measureEpisode() {
        episodeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        episodeWidth = episodeView.getMeasuredWidth();
        episodeHeight = episodeView.getMeasuredHeight();
    }

    private void measureDividingLine() {
        dividingLineWidth = screenWidth - coverPaddingLeft - coverWidth;
        // One pixel tall, spanning from the cover's right edge to the screen's right edge.
        dividingLineHeight = 1;
    }

    private void measureFavoriteUpdate() {
        Drawable drawable = favoriteUpdateView.getDrawable();
        // The drawable's intrinsic size is used even while the badge is hidden, so measureTitle
        // always has a badge width to subtract.
        favoriteUpdateWidth = drawable.getIntrinsicWidth();
        favoriteUpdateHeight = drawable.getIntrinsicHeight();
    }

    private void layoutCover() {
        coverRect.left = coverPaddingLeft;
        coverRect.right = coverRect.left + coverWidth;

        coverRect.top = coverPaddingTop;
        coverRect.bottom = coverRect.top + coverHeight;
    }

    private void layoutTitle() {
        // The title is top-aligned with the cover, textPaddingLeft to its right.
        titleRect.left = coverRect.right + textPaddingLeft;
        titleRect.right = titleRect.left + titleWidth;

        titleRect.top = coverRect.top;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    private void layoutStatus() {
        // The status icon starts at the title's right edge.
        statusRect.left = titleRect.right;
        statusRect.right = statusRect.left + statusWidth;

        // Centered vertically on the title; for example a title from 20 to 60 and an icon 16 tall
        // give top (80 - 16) >> 1 = 32 and bottom 48.
        statusRect.top = ((titleRect.top + titleRect.bottom) - statusHeight) >> 1;
        statusRect.bottom = statusRect.top + statusHeight;
    }

    private void layoutActor() {
        // The actor line sits actorPaddingTop below the title and shares its left edge.
        actorRect.top = titleRect.bottom + actorPaddingTop;
        actorRect.bottom = actorRect.top + actorHeight;

        actorRect.left = titleRect.left;
        actorRect.right = actorRect.left + actorWidth;
    }

    private void layoutEpisode() {
        episodeRect.left = titleRect.left;
        episodeRect.right = episodeRect.left + episodeWidth;

        episodeRect.top = actorRect.bottom + episodePaddingTop;
        episodeRect.bottom = episodeRect.top + episodeHeight;
    }

    private void layoutDividingLine() {
        dividingLineRect.right = screenWidth;
        // With the width from measureDividingLine, left comes out as coverPaddingLeft +
        // coverWidth.
        dividingLineRect.left = dividingLineRect.right - dividingLineWidth;

        dividingLineRect.bottom = measuredHeight;
        dividingLineRect.top = dividingLineRect.bottom - dividingLineHeight;
    }

    private void layoutFavoriteUpdate() {
        // The badge is pinned to the top edge, favoriteUpdatePaddingRight in from the right edge.
        favoriteUpdateRect.right = screenWidth - favoriteUpdatePaddingRight;
        favoriteUpdateRect.left = favoriteUpdateRect.right - favoriteUpdateWidth;

        favoriteUpdateRect.top = 0;
        favoriteUpdateRect.bottom = favoriteUpdateRect.top + favoriteUpdateHeight;
    }

    public final void setCover(String cover) {
        ImageLoader.loadImage(cover, coverView, R.drawable.list_default_cover);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setActor(String actor) {
        actorView.setText(actor);
    }

    public final void setUpdateFlag(int updateFlag) {
        // Only 1 counts as an update; any other value hides the badge with GONE, which takes it
        // out of layout.
        if(updateFlag == 1) {
            hasUpdate = true;
            favoriteUpdateView.setVisibility(View.VISIBLE);
        } else {
            favoriteUpdateView.setVisibility(View.GONE);

            hasUpdate = false;
        }

        // Called after every flag change, since hasUpdate feeds the title width that onMeasure
        // computes.
        resetLayout();
    }
}
