/*
 * A grid cell for a video: a cover image 5 wide by 6 tall, a score label over its bottom-right
 * corner, a wrapped title below it and an optional episodes line under the title. arrangeContent
 * derives all sizes from the measured width, and onMeasure applies them as exact sizes.
 * onLayoutContent builds the rectangles, and onLayout places the four children.
 */
package com.bravovio.community.layout.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.community.R;

public class ForumVideoItem extends BaseViewGroup {

    public ImageView coverView;
    public TextView titleView;
    public TextView scoreView;
    public TextView episodesView;

    public ForumVideoItem(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.community_layout_forum_videos_item, this);

        coverView = (ImageView) findView(R.id.iv_video);
        titleView = (TextView) findView(R.id.title);
        scoreView = (TextView) findView(R.id.tv_avg_score);
        episodesView = (TextView) findView(R.id.tv_episodes_count);

        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectorDrawable = attributes.getDrawable(0);
        attributes.recycle();
        setForeground(selectorDrawable);

        setClickable(true);
    }

    private int itemWidth;
    private int itemHeight;

    private int titleWidth;
    private int titleHeight;

    private int scoreWidth;
    private int scoreHeight;

    private int episodesWidth;
    private int episodesHeight;


    @Override
    public void arrangeContent() {
        itemWidth = measuredWidth;
        // The cover is 6/5 as tall as it is wide: a width of 300 px gives 360 px.
        itemHeight = itemWidth * 6 / 5;

        titleWidth = itemWidth;
        // The title takes the full width with an unspecified height, so its height follows however
        // many lines the text wraps to.
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        episodesWidth = titleWidth;
        // The episodes line gets the same width handling as the title.
        episodesView.measure(MeasureSpec.makeMeasureSpec(episodesWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));

        episodesHeight = episodesView.getMeasuredHeight();

        // The score keeps its natural size so that it can be pinned to the cover's corner.
        measureUnspecified(scoreView);
        scoreWidth = scoreView.getMeasuredWidth();
        scoreHeight = scoreView.getMeasuredHeight();

        // isShown() is false when the episodes view or one of its ancestors isn't visible. The
        // episodes row then takes no height, and the title becomes the last row.
        episodesHeight = episodesView.isShown() ? episodesHeight : 0;

        // Total height is the cover, title and episodes plus two paddingSmall: one between cover
        // and title, and one left under the last row. Cover 360, title 40, episodes 30 and padding
        // 8 give 446.
        measuredHeight = titleHeight + itemHeight + episodesHeight + paddingSmall * 2;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureView(coverView, itemWidth, itemHeight);
        measureView(titleView, titleWidth, titleHeight);
        measureView(scoreView, scoreWidth, scoreHeight);
        measureView(episodesView, episodesWidth, episodesHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private Rect itemRect;
    private Rect titleRect;
    private Rect scoreRect;
    private Rect episodesRect;


    @Override
    public void initViews() {
        itemRect = new Rect();
        titleRect = new Rect();
        scoreRect = new Rect();
        episodesRect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {

        itemRect.left = 0;
        itemRect.right = itemRect.left + itemWidth;
        itemRect.top = 0;
        itemRect.bottom = itemRect.top + itemHeight;

        titleRect.left = itemRect.left;
        titleRect.right = titleRect.left + titleWidth;
        // paddingSmall separates the cover from the title.
        titleRect.top = itemRect.bottom + paddingSmall;
        titleRect.bottom = titleRect.top + titleHeight;

        episodesRect.left = itemRect.left;
        episodesRect.right = episodesRect.left + episodesWidth;
        // The episodes line starts right under the title, with no gap.
        episodesRect.top = titleRect.bottom;
        episodesRect.bottom = episodesRect.top + episodesHeight;

        // The score overlays the cover: its bottom-right corner matches the cover's bottom-right
        // corner.
        scoreRect.right = itemRect.right;
        scoreRect.left = scoreRect.right - scoreWidth;
        scoreRect.bottom = itemRect.bottom;
        scoreRect.top = scoreRect.bottom - scoreHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutView(coverView, itemRect);
        layoutView(titleView, titleRect);
        layoutView(scoreView, scoreRect);
        layoutView(episodesView, episodesRect);
    }
}
