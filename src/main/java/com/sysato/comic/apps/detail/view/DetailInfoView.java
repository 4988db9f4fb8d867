/*
 * Lays out a white header of a title, an introduction and an expand icon, placing each child in a
 * stored rectangle. setInfo fills the introduction, prefixing any update note and tinting text
 * between its first two '#' marks. onMeasure computes sizes and rectangles only while width or
 * height is still zero: text over four lines is cut to four with the icon shown, and tapping
 * either expands it and asks for a relayout. Shorter text counts as expanded from the start and
 * gets no icon.
 */
package com.sysato.comic.apps.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.models.ComicDetailResult;

public class DetailInfoView extends AbsViewGroup {
    private TextView titleView;
    private TextView introView;
    private ImageView expandView;
    private int titleWidth;
    private int titleHeight;
    private int introWidth;
    private int introHeight;
    private int expandWidth;
    private int expandHeight;
    private Rect titleRect;
    private Rect introRect;
    private Rect expandRect;
    private int margin;
    private int indent;
    /**
     * Also set by measureIntro when the text fits in four lines, so it means no collapse is needed
     * as well as expanded by tap.
     */
    private boolean isExpanded = false;
    private Context context;

    /**
     * setInfo writes to introView, so the children must already be inflated when the base
     * constructor returns.
     */
    public DetailInfoView(Context context, ComicDetailResult.ComicDetail info) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.WHITE);
        setInfo(info);
    }

    @Override
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pager_detail_info_view, this);
        titleView = (TextView) findViewById(R.id.detail_title_view);
        introView = (TextView) findViewById(R.id.detail_introduction_view);
        expandView = (ImageView) findViewById(R.id.detail_introduction_expand_view);
    }

    @Override
    public void loadSizes(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The full screen width is used, not the parent's offer; onMeasure ignores the specs it
        // receives.
        width = dm.widthPixels;
    }

    @Override
    public void loadDimens(Context context) {
        margin = (int) context.getResources().getDimension(R.dimen.detail_episode_tab_margin_right);
        // Indent is 1.5 margins and the intro is 3 margins narrower than the view, giving equal
        // side gaps: margin 16 and width 1080 place the intro from 24 to 1056.
        indent = margin * 3 / 2;
    }

    public void setInfo(ComicDetailResult.ComicDetail info) {
        if (!TextUtils.isEmpty(info.updateInfo)) {
            // Every CR and LF is removed, so the intro shows as one paragraph after the prompt.
            // info.description must be non-null.
            String destStr = info.updateInfo + info.description.replaceAll("\r|\n", "");

            // Highlight the text between the first two '#' marks
            int start = destStr.indexOf("#");
            // Example: "#New# story" gives start 0 and end 4, and the span [0, 4) tints "#New";
            // with only one '#' end is -1 and nothing is tinted.
            int end = destStr.indexOf("#", start + 1);

            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(destStr);
            if (start >= 0 && end > start) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            introView.setText(style);
        } else {
            String destStr = info.description.replaceAll("\r|\n", "");
            introView.setText(destStr);
        }
    }

    private void measureTitle() {
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        titleView.measure(wSpec, hSpec);

        // Only the measured height is kept; the title always spans the full view width.
        titleWidth = width;
        titleHeight = titleView.getMeasuredHeight();
    }

    private void measureIntro() {
        // Exact width so the line count below reflects the real wrap width.
        int wSpec = MeasureSpec.makeMeasureSpec(width - margin * 3, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        introView.measure(wSpec, hSpec);

        introWidth = introView.getMeasuredWidth();
        introHeight = introView.getMeasuredHeight();

        int lines = introView.getLineCount();
        if (lines > 4 && !isExpanded) {
            introView.setMaxLines(4);
            // Example: 10 lines measuring 500 px are capped to 4 and the height is scaled to 200
            // px, a proportional estimate rather than a new measurement.
            introHeight = introHeight * 4 / lines;
        } else {
            isExpanded = true;
        }
    }

    private void measureExpand() {
        if (!isExpanded) {
            // A square icon 28/640 of the width, e.g. 47 px on a 1080 px screen.
            expandWidth = width * 28 / 640;
            expandHeight = expandWidth;
        } else {
            expandWidth = 0;
            expandHeight = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width == 0 || height == 0) {
            measureTitle();
            measureIntro();
            measureExpand();

            // Adds 3.5 margins of spacing, e.g. 56 px for a margin of 16.
            height = titleHeight + introHeight + (isExpanded ? 0 : expandHeight) + margin * 7 / 2;
            computeTitleRect();
            computeIntroRect();
            computeExpandRect();
        }

        // Children are re-measured to the stored sizes on every pass so their measured sizes match
        // the rectangles used in onLayout.
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        introView.measure(MeasureSpec.makeMeasureSpec(introWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(introHeight, MeasureSpec.EXACTLY));
        expandView.measure(MeasureSpec.makeMeasureSpec(expandWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(expandHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    private void computeTitleRect() {
        titleRect.top = margin * 3 / 4;
        titleRect.bottom = titleRect.top + titleHeight;
        titleRect.left = 0;
        titleRect.right = titleWidth;
    }

    private void computeIntroRect() {
        introRect.top = titleRect.bottom + margin * 3 / 4;
        introRect.bottom = introRect.top + introHeight;
        introRect.left = indent;
        introRect.right = introRect.left + introWidth;
    }

    private void computeExpandRect() {
        // When expanded the icon's rectangle has zero height, half a margin below the intro.
        expandRect.top = introRect.bottom + (isExpanded ? margin / 2 : 0);
        expandRect.bottom = expandRect.top + (isExpanded ? 0 : expandHeight);
        // Centres the icon horizontally.
        expandRect.left = (width - expandWidth) / 2;
        expandRect.right = expandRect.left + expandWidth;
    }

    @Override
    public void createRects() {
        titleRect = new Rect();
        introRect = new Rect();
        expandRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(titleView, titleRect);
        layoutView(introView, introRect);
        layoutView(expandView, expandRect);

        // Listeners follow the current isExpanded after every layout, so taps stop once the text
        // is expanded.
        if (!isExpanded) {
            expandView.setOnClickListener(expandClickListener);
            introView.setOnClickListener(expandClickListener);
        } else {
            expandView.setOnClickListener(null);
            introView.setOnClickListener(null);
        }
    }

    private OnClickListener expandClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isExpanded) {
                isExpanded = true;
                // 100 lines acts as the limit for the expanded text before relayoutChildren redoes
                // the layout.
                introView.setMaxLines(100);
                relayoutChildren();
            }
        }
    };
}
