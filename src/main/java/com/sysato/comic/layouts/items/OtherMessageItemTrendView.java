/*
 * Lays out a message row: a fixed-size cover on the left, a title and subtitle stacked to its
 * right, and a like icon, like count, comment icon and comment count along the cover's bottom
 * edge. onMeasure measures every child and fixes the row height from the cover. It then calls
 * layoutRects to fill the shared Rect fields. onLayout only copies those rects onto the children,
 * so a layout pass depends on a measure pass having filled them first.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.message.R;

import image.loader.ImageTaskManager;

import view.BaseCompoundView;

public class OtherMessageItemTrendView extends BaseCompoundView {

    private ImageView commentIconView;

    private TextView commentNumView;

    private ImageView coverView;

    private int coverWidth;

    private int coverHeight;

    private Rect avatarRect;

    private Rect titleRect;

    private TextView titleView;

    private int titleWidth;

    private int titleHeight;

    private Rect subtitleRect;

    private TextView subtitleView;

    private int subtitleWidth;

    private int subtitleHeight;

    private int padding;

    private Rect iconRect;

    private ImageView iconView;

    private int iconWidth;

    private int iconHeight;

    private Rect likeNumRect;

    private TextView likeNumView;

    private int likeNumWidth;

    private int likeNumHeight;

    private int commentIconWidth;

    private int commentIconHeight;

    private int commentNumWidth;

    private int commentNumHeight;

    private Rect commentIconRect;

    private Rect commentNumRect;

    public OtherMessageItemTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(com.sysato.comic.base.ui.R.color.a);
    }

    /**
     * Derives every child rect from sizes stored by onMeasure. The title block begins one padding
     * right of the cover, and the bottom row is aligned to the cover's bottom edge.
     */
    private void layoutRects() {
        int left, top, right, bottom;
        int leftOfTitleBlock;

        // The chained assignments keep the locals in step with the rect. After this block, bottom
        // holds the cover's bottom edge, which the comment rects further down still use.
        avatarRect.top = top = padding;
        avatarRect.left = left = padding;
        right = left + coverWidth;
        avatarRect.right = right;
        bottom = top + coverHeight;
        avatarRect.bottom = bottom;

        titleRect.top = padding;
        titleRect.left = leftOfTitleBlock = right + padding;
        titleRect.right = leftOfTitleBlock + titleWidth;
        // top now moves to the title's bottom, so the subtitle starts directly under it with no
        // gap.
        titleRect.bottom = top = padding + titleHeight;

        subtitleRect.top = top;
        subtitleRect.left = leftOfTitleBlock;
        subtitleRect.right = leftOfTitleBlock + subtitleWidth;
        subtitleRect.bottom = top + subtitleHeight;

        // The like icon and count share the cover's bottom edge and grow upward by their own
        // heights; for example, padding 24 and cover height 200 give a bottom of 224.
        top = avatarRect.bottom;

        iconRect.bottom = top;
        iconRect.top = top - iconHeight;
        iconRect.left = leftOfTitleBlock;
        iconRect.right = leftOfTitleBlock + iconWidth;

        // Reuses leftOfTitleBlock as a running x position: the like count sits a quarter padding
        // right of the like icon.
        leftOfTitleBlock = iconRect.right + padding / 4;
        likeNumRect.left = leftOfTitleBlock;
        right = leftOfTitleBlock + likeNumWidth;
        likeNumRect.right = right;
        likeNumRect.bottom = top;
        likeNumRect.top = top - likeNumHeight;

        // padding << 1 is twice the padding, which is the gap between the like count and the
        // comment icon.
        commentIconRect.left = leftOfTitleBlock = right + (padding << 1);
        commentIconRect.right = right + (padding << 1) + commentIconWidth;
        commentIconRect.bottom = bottom;
        commentIconRect.top = bottom - commentIconHeight;

        commentNumRect.left = commentIconRect.right + padding / 4;
        commentNumRect.right = commentNumRect.left + commentNumWidth;
        commentNumRect.bottom = bottom;
        commentNumRect.top = bottom - commentNumHeight;
    }

    @Override
    public void initSpacing(Context context) {
        // getDimension returns a float in pixels, and the cast drops the fraction, so 23.6 becomes
        // 23.
        padding = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.i);
        coverWidth = (int) getResources().getDimension(R.dimen.message_cover_width);
        coverHeight = (int) getResources().getDimension(R.dimen.message_cover_height);
    }

    @Override
    public void initRects(Context context) {
        avatarRect = new Rect();
        titleRect = new Rect();
        iconRect = new Rect();
        subtitleRect = new Rect();
        likeNumRect = new Rect();
        commentIconRect = new Rect();
        commentNumRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        DisplayMetrics metrics;
        WindowManager wm;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // onMeasure replaces this with the width from its spec on every pass, so the display width
        // only stands until the first measure.
        measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.message_trend_item, this);

        titleView = findViewById(R.id.i);
        subtitleView = findViewById(R.id.h);
        coverView = findViewById(R.id.g);
        iconView = findViewById(R.id.e);
        likeNumView = findViewById(R.id.f);
        commentIconView = findViewById(R.id.c);
        commentNumView = findViewById(R.id.d);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes to the rect computed in onMeasure; the l, t, r and b arguments are not
        // read.
        layoutChild(coverView, avatarRect);
        layoutChild(titleView, titleRect);
        layoutChild(subtitleView, subtitleRect);
        layoutChild(iconView, iconRect);
        layoutChild(likeNumView, likeNumRect);
        layoutChild(commentIconView, commentIconRect);
        layoutChild(commentNumView, commentNumRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height, widthCandidate;

        // The row takes its full width from the spec whatever the mode, and recomputes everything
        // on each pass with no caching.
        width = MeasureSpec.getSize(widthMeasureSpec);
        measuredWidth = width;

        measureExactly(coverView, coverWidth, coverHeight);

        // Cover plus two paddings leaves the rest for text. Width 1080, cover 300 and padding 30
        // give 720, so the title spans x 360 to 1080 and reaches the right edge without a right
        // padding.
        titleWidth = widthCandidate = width - coverWidth - padding * 2;
        // An exact width with an unspecified height lets the text wrap to as many lines as it
        // needs, and that measured height then pushes the subtitle down.
        titleView.measure(MeasureSpec.makeMeasureSpec(widthCandidate, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        subtitleWidth = titleWidth;
        subtitleView.measure(MeasureSpec.makeMeasureSpec(widthCandidate, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        subtitleHeight = subtitleView.getMeasuredHeight();

        measureWrapped(iconView);
        iconWidth = iconView.getMeasuredWidth();
        iconHeight = iconView.getMeasuredHeight();

        measureWrapped(likeNumView);
        likeNumWidth = likeNumView.getMeasuredWidth();
        likeNumHeight = likeNumView.getMeasuredHeight();

        measureWrapped(commentIconView);
        commentIconWidth = commentIconView.getMeasuredWidth();
        commentIconHeight = commentIconView.getMeasuredHeight();

        measureWrapped(commentNumView);
        commentNumWidth = commentNumView.getMeasuredWidth();
        commentNumHeight = commentNumView.getMeasuredHeight();

        // Height comes only from the cover and the padding above and below it; the title and
        // subtitle heights do not add to it.
        measuredHeight = coverHeight + padding * 2;

        // The rects must be filled before the measured size is reported, since onLayout only reads
        // them.
        layoutRects();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCommentNum(String commentNum) {
        commentNumView.setText(commentNum);
    }

    public void setImage(String url) {
        // Hands the url and the cover view to ImageTaskManager, which does the loading.
        ImageTaskManager.loadBitmapInto(url, coverView, 0);
    }

    public void setLikeNum(String likeNum) {
        likeNumView.setText(likeNum);
    }

    public void setSubTitle(String subTitle) {
        subtitleView.setText(subTitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
