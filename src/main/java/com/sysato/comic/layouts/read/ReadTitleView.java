/*
 * Builds a reader title bar with a back icon at the left edge, a title line and an episode line
 * centered beneath it, and an options icon at the right edge. onMeasure measures each child once
 * with no limits, caps the two text widths, sets its own height, then computes a Rect for every
 * child. These sizes and rects are cached in fields and reused while screenWidth and
 * measuredHeight are both non-zero. Each later pass re-measures the children at exactly the cached
 * sizes, and onLayout places each child in its stored Rect.
 */
package com.sysato.comic.layouts.read;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

import view.BaseCompoundView;

public class ReadTitleView extends BaseCompoundView {
    public ImageView backView, optionsView;
    public TextView titleView, episodeView;

    /**
     * Natural sizes from the unconstrained measure; the title and episode widths are capped before
     * they are stored.
     */
    private int backWidth, backHeight;
    private int titleWidth, titleHeight;
    private int episodeWidth, episodeHeight;
    private int optionsWidth, optionsHeight;

    private int backPaddingLeft;
    private int optionsPaddingRight;

    /**
     * Child positions in this view's own coordinates, filled by the layout helpers and reused by
     * every onLayout.
     */
    private Rect backRect, titleRect, episodeRect, optionsRect;

    public ReadTitleView(Context context) {
        this(context, null);
    }

    public ReadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.title_bg);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_read_title_view, this);
        backView = (ImageView) findViewById(R.id.read_back_view);
        optionsView = (ImageView) findViewById(R.id.read_options_view);
        titleView = (TextView) findViewById(R.id.read_text_title_view);
        episodeView = (TextView) findViewById(R.id.read_episode_view);
        // A TextView set to marquee ellipsizing only scrolls while it is selected, so the title is
        // marked selected at once.
        titleView.setSelected(true);
    }

    @Override
    public void initSizes(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        Resources res = context.getResources();
        backPaddingLeft = (int) res.getDimension(R.dimen.back_padding_left);
        optionsPaddingRight = (int) res.getDimension(R.dimen.read_options_padding_right);
    }

    @Override
    public void initRects(Context context) {
        backRect = new Rect();
        titleRect = new Rect();
        episodeRect = new Rect();
        optionsRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes only while screenWidth or measuredHeight is zero; otherwise the cached sizes
        // and rects from an earlier pass are reused. The incoming measure specs are ignored either
        // way.
        if (screenWidth == 0 || measuredHeight == 0) {
            // measureBackView goes first because the title and episode caps subtract backWidth.
            measureBackView();
            measureTitleView();
            measureEpisodeView();
            measureOptionsView();
            // 3px reserved below the episode line
            measuredHeight = titleHeight + episodeHeight + 3;

            // measuredHeight must be set before these calls, since the back and options icons are
            // centered against it. The title rect must come before the episode rect, which starts
            // at titleRect.bottom.
            layoutBackView();
            layoutTitleView();
            layoutEpisodeView();
            layoutOptionsView();
        }
        // Runs on every pass, so each child ends up measured at exactly its cached size even when
        // the block above was skipped.
        backView.measure(MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(backHeight, MeasureSpec.EXACTLY));
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        episodeView.measure(MeasureSpec.makeMeasureSpec(episodeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(episodeHeight, MeasureSpec.EXACTLY));
        optionsView.measure(MeasureSpec.makeMeasureSpec(optionsWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(optionsHeight, MeasureSpec.EXACTLY));
        // The bar spans the full screen width whatever the parent's spec asks for.
        setMeasuredDimension(screenWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds passed in are not used; only the cached rects decide placement.
        backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        episodeView.layout(episodeRect.left, episodeRect.top, episodeRect.right, episodeRect.bottom);
        optionsView.layout(optionsRect.left, optionsRect.top, optionsRect.right, optionsRect.bottom);
    }

    private void measureBackView() {
        backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        backWidth = backView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
    }

    private void measureTitleView() {
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleWidth = titleView.getMeasuredWidth();
        // Leaves room for the back icon and its padding on both sides, so the centered text cannot
        // reach it. For example, screenWidth 1080, padding 30 and back width 60 give 1080 - (90 <<
        // 1) = 900. The height stays the natural one.
        int titleMaxWidth = screenWidth - ((backPaddingLeft + backWidth) << 1);
        if (titleWidth > titleMaxWidth) titleWidth = titleMaxWidth;
        titleHeight = titleView.getMeasuredHeight();
    }

    private void measureEpisodeView() {
        episodeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        episodeWidth = episodeView.getMeasuredWidth();
        // Same cap as the title, so both lines share one maximum width.
        int episodeMaxWidth = screenWidth - ((backPaddingLeft + backWidth) << 1);
        if (episodeWidth > episodeMaxWidth) episodeWidth = episodeMaxWidth;
        episodeHeight = episodeView.getMeasuredHeight();
    }

    private void measureOptionsView() {
        optionsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        optionsWidth = optionsView.getMeasuredWidth();
        optionsHeight = optionsView.getMeasuredHeight();
    }

    private void layoutBackView() {
        backRect.left = backPaddingLeft;
        backRect.right = backRect.left + backWidth;
        // Centers the icon in the height minus the 3 reserved pixels, which means against the two
        // text lines only. With heights 50 + 40 + 3 = 93 and an icon 48 high, top is (93 - 3 - 48)
        // >> 1 = 21.
        backRect.top = (measuredHeight - 3 - backHeight) >> 1;
        backRect.bottom = backRect.top + backHeight;
    }

    private void layoutTitleView() {
        // Centered on the full screen width, not on the space between the two icons.
        titleRect.left = (screenWidth - titleWidth) >> 1;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = 0;
        titleRect.bottom = titleHeight;
    }

    private void layoutEpisodeView() {
        episodeRect.left = (screenWidth - episodeWidth) >> 1;
        episodeRect.right = episodeRect.left + episodeWidth;
        // Stacks the episode line directly under the title with no gap.
        episodeRect.top = titleRect.bottom;
        episodeRect.bottom = episodeRect.top + episodeHeight;
    }

    private void layoutOptionsView() {
        optionsRect.right = screenWidth - optionsPaddingRight;
        optionsRect.left = optionsRect.right - optionsWidth;
        // Unlike the back icon, this is centered on the full height including the 3 reserved
        // pixels: (93 - 48) >> 1 = 22 for the same example.
        optionsRect.top = (measuredHeight - optionsHeight) >> 1;
        optionsRect.bottom = optionsRect.top + optionsHeight;
    }

    public void setBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Attaches the listener to the options icon.
     */
    public void setRewardClickListener(OnClickListener listener) {
        optionsView.setOnClickListener(listener);
    }

    /**
     * New text changes the title's natural width, but the cached titleWidth only picks this up if
     * onMeasure's recompute block runs again.
     */
    public final void setTitle(String title) {
        titleView.setText(title);
        resetLayout();
    }

    public final void setEpisode(String episode) {
        episodeView.setText(episode);
        resetLayout();
    }
}
