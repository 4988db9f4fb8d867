/*
 * Builds the header of a comic detail page from an inflated layout. A cover image sits on the
 * left, and to its right a column holds the title, author chips, read and upvote counts, a
 * campaign block, a more-update line and a time-limit line. A one-pixel divider spans the full
 * width under the cover. Measuring happens once, while height is 0: each child's size is found,
 * the total height is taken from the taller of the cover and the text column, and each position is
 * stored in a Rect. Later measure passes only re-apply the stored sizes, and onLayout places each
 * child at its Rect.
 */
package com.sysato.comic.layouts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.utils.Utils;
import com.bravovio.image.ImageLoader;

import java.text.DecimalFormat;

public class DetailContentView extends AbsViewGroup {

    private TextView upvoteCountView;
    private TextView timeLimitView;
    private Rect timeLimitRect;
    private TextView moreUpdateView;
    private Rect moreUpdateRect;

    public DetailContentView(Context context) {
        this(context, null);
        // context is a field of AbsViewGroup, and addAuthors creates its author views from it.
        this.context = context;
    }

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private ImageView coverView;
    private TextView titleView;
    private RelativeLayout authorLayout;
    private LinearLayout campaignLayout;
    private TextView readCountView;
    private View slideView;

    @Override
    public void inflateViews(Context context) {
        LayoutInflater flater = LayoutInflater.from(context);
        flater.inflate(R.layout.activity_detail_content_view, this);
        coverView = (ImageView) findViewById(R.id.detail_cover_view);
        titleView = (TextView) findViewById(R.id.detail_title_view);
        authorLayout = (RelativeLayout) findViewById(R.id.detail_author_and_publisher_view);
        campaignLayout = (LinearLayout) findViewById(R.id.detail_campaign_view);
        upvoteCountView = (TextView) findViewById(R.id.detail_upvote_count_view);
        readCountView = (TextView) findViewById(R.id.detail_read_count_view);
        slideView = findViewById(R.id.detail_slide);

        // Both icons are kept in fields so releaseIcons can clear their callbacks later.
        watchCountIcon = getResources().getDrawable(R.drawable.watch_count);
        readCountView.setCompoundDrawablesWithIntrinsicBounds(watchCountIcon, null, null, null);

        upvoteIcon = getResources().getDrawable(R.drawable.detail_upvote_selector);
        upvoteCountView.setCompoundDrawablesWithIntrinsicBounds(upvoteIcon, null, null, null);

        timeLimitView = (TextView) findViewById(R.id.detail_time_limit_offer_view);
        moreUpdateView = (TextView) findViewById(R.id.detail_more_update_view);
    }

    private int coverPaddingLeft, coverPaddingTop, coverGap;
    private int textPaddingLeft, countPaddingRight, coverPadding;
    // 文字区域可以显示的最大宽度
    private int textAvailableWidth;

    @Override
    public void loadSizes(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // This is the full screen width in pixels, not the parent's measure spec. coverGap in
        // loadDimens is derived from it, so it has to be set before loadDimens runs.
        width = outMetrics.widthPixels;
    }

    @Override
    public void loadDimens(Context context) {
        Resources resources = context.getResources();
        coverPaddingLeft = (int) resources.getDimension(R.dimen.detail_cover_padding_left);
        coverPaddingTop = (int) resources.getDimension(R.dimen.detail_cover_padding_top);
        // Scaled to the screen width on a 640 px base, e.g. 1080 px gives 1080 * 26 / 640 = 43
        // after integer division.
        coverGap = width * 26 / 640;
        textPaddingLeft = (int) resources.getDimension(R.dimen.detail_text_padding_left);
        coverPadding = (int) resources.getDimension(R.dimen.cover_padding);
        countPaddingRight = (int) resources.getDimension(R.dimen.detail_count_padding_right);
    }

    @Override
    public void createRects() {
        coverRect = new Rect();
        titleRect = new Rect();
        authorRect = new Rect();
        campaignRect = new Rect();
        readCountRect = new Rect();
        upvoteRect = new Rect();
        slideRect = new Rect();
        timeLimitRect = new Rect();
        moreUpdateRect = new Rect();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Everything in this block runs only on the first pass. Text, visibility or author changes
        // made afterwards do not change the height or any Rect.
        if (height == 0) {
            // The order matters. The cover size feeds the title width, the title width becomes the
            // campaign width, and each layout step below builds on the Rect placed before it.
            computeCoverSize();
            setSlideSize();
            measureTitle();
            measureCampaign();
            measureUpvote();

            measureAuthor();
            measureReadCount();
            measureToZero(timeLimitView);
            // For example, width 1080, textPaddingLeft 30, coverPaddingLeft 20 and coverWidth 315
            // leave 1080 - 60 - 20 - 315 = 685 px.
            textAvailableWidth = width - (textPaddingLeft << 1) - coverPaddingLeft - coverWidth;

            timeLimitHeight = timeLimitView.getMeasuredHeight();

            measureToZero(moreUpdateView);
            contentWidth = textAvailableWidth;
            moreUpdateHeight = moreUpdateView.getMeasuredHeight();

            // The campaign block, the upvote count and the gaps between lines are not counted in
            // this text column height.
            int textHeight = titleHeight + authorHeight + readCountHeight + timeLimitHeight + moreUpdateHeight;
            // For example, a 413 px cover against a 300 px text column, with coverPaddingTop 20, a
            // 1 px divider and coverGap 43, gives 20 + 413 + 1 + 43 = 477.
            height = coverPaddingTop + (coverHeight > textHeight ? coverHeight : textHeight) + slideHeight + coverGap;

            layoutCover();
            layoutTitle();
            layoutAuthor();
            layoutReadCount();
            layoutCampaign();
            layoutUpvote();
            layoutSlide();

            moreUpdateRect.left = titleRect.left;
            moreUpdateRect.right = moreUpdateRect.left + contentWidth;
            moreUpdateRect.top = readCountRect.bottom + textPaddingLeft / 4;
            moreUpdateRect.bottom = moreUpdateRect.top + moreUpdateHeight;

            // the time limit line sits below the more-update line only when that one is shown
            timeLimitRect.left = titleRect.left;
            timeLimitRect.right = timeLimitRect.left + textAvailableWidth;
            timeLimitRect.top = moreUpdateView.getVisibility() == View.VISIBLE ? moreUpdateRect.bottom + textPaddingLeft / 4 : readCountRect.bottom + textPaddingLeft / 4;
            timeLimitRect.bottom = timeLimitRect.top + timeLimitHeight;
        }
        // These calls run on every pass, so the children get their stored sizes even when the
        // cached block is skipped.
        measureExactly(coverView, coverWidth, coverHeight);
        measureExactly(authorLayout, authorWidth, authorHeight);
        measureExactly(campaignLayout, campaignWidth, campaignHeight);
        measureExactly(readCountView, readCountWidth, readCountHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(upvoteCountView, upvoteWidth, upvoteHeight);
        measureExactly(slideView, slideWidth, slideHeight);
        measureExactly(timeLimitView, textAvailableWidth, timeLimitHeight);
        measureExactly(moreUpdateView, contentWidth, moreUpdateHeight);

        setMeasuredDimension(width, height);
    }

    private int coverWidth, coverHeight;
    private int titleWidth, titleHeight;
    private int authorWidth, authorHeight;
    private int campaignWidth, campaignHeight;
    private int upvoteWidth, upvoteHeight;
    private int readCountWidth, readCountHeight;
    private int slideWidth, slideHeight;
    private int timeLimitHeight;
    private int moreUpdateHeight;
    private int contentWidth;

    private void computeCoverSize() {
        // The cover height keeps a 1260:960 (1.3125) ratio. For example, with width 1080 and
        // coverPadding 10, the width is (1080 - 40) / 3.3 = 315, and the height is 315 * 1.3125 =
        // 413.
        coverWidth = (int) ((width - (coverPadding << 2)) / 3.3f);
        float rate = 1260f / 960f;
        coverHeight = (int) (coverWidth * rate);
    }

    private void measureAuthor() {
        measureToZero(authorLayout);
        // The row beside the cover less the right count padding. The same expression sets the
        // title width and the wrap limit in addAuthors.
        authorWidth = width - coverPaddingLeft - coverWidth - textPaddingLeft - countPaddingRight;
        measureToZero(authorLayout);
        // Taken once, so it only counts author chips that were already added when the first
        // measure ran.
        authorHeight = authorLayout.getMeasuredHeight();
    }

    private void measureTitle() {
        titleWidth = width - coverPaddingLeft - coverWidth - textPaddingLeft - countPaddingRight;
        // AT_MOST lets a long title wrap, so titleHeight grows with its line count. The view is
        // later measured at exactly titleWidth.
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();
    }

    private void measureCampaign() {
        campaignWidth = titleWidth;
        campaignLayout.measure(MeasureSpec.makeMeasureSpec(campaignWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        campaignHeight = campaignLayout.getMeasuredHeight();
    }

    private void measureUpvote() {
        measureToZero(upvoteCountView);
        upvoteWidth = upvoteCountView.getMeasuredWidth();
        upvoteHeight = upvoteCountView.getMeasuredHeight();
    }

    private void measureReadCount() {
        measureToZero(readCountView);
        readCountWidth = readCountView.getMeasuredWidth();
        readCountHeight = readCountView.getMeasuredHeight();
    }

    private void setSlideSize() {
        slideWidth = width;
        // A one-pixel divider across the whole width.
        slideHeight = 1;
    }

    private Rect coverRect;
    private Rect titleRect;
    private Rect authorRect;
    private Rect campaignRect;
    private Rect readCountRect;
    private Rect upvoteRect;
    private Rect slideRect;

    private void layoutCover() {
        coverRect.left = coverPaddingLeft;
        coverRect.right = coverRect.left + coverWidth;
        coverRect.top = coverPaddingTop;
        coverRect.bottom = coverRect.top + coverHeight;
    }

    private void layoutAuthor() {
        // Each text line sits a quarter of textPaddingLeft below the one above it.
        authorRect.top = titleRect.bottom + textPaddingLeft / 4;
        authorRect.bottom = authorRect.top + authorHeight;
        authorRect.left = titleRect.left;
        authorRect.right = titleRect.right;
    }

    private void layoutTitle() {
        titleRect.top = coverRect.top;
        titleRect.bottom = titleRect.top + titleHeight;
        // The text column starts textPaddingLeft to the right of the cover and shares its top
        // edge.
        titleRect.left = coverRect.right + textPaddingLeft;
        titleRect.right = titleRect.left + titleWidth;
    }

    private void layoutReadCount() {
        readCountRect.left = titleRect.left;
        readCountRect.right = readCountRect.left + readCountWidth;
        readCountRect.top = authorRect.bottom + textPaddingLeft / 4;
        readCountRect.bottom = readCountRect.top + readCountHeight;
    }

    private void layoutCampaign() {
        campaignRect.left = titleRect.left;
        campaignRect.right = campaignRect.left + campaignWidth;
        // Placed directly under the read count with no gap.
        campaignRect.top = readCountRect.bottom;
        campaignRect.bottom = campaignRect.top + campaignHeight;
    }

    private void layoutUpvote() {
        // Upvote shares the read count's row, half a textPaddingLeft to its right, and takes the
        // read count's top and bottom edges.
        upvoteRect.left = readCountRect.right + textPaddingLeft / 2;
        upvoteRect.right = upvoteRect.left + upvoteWidth;
        upvoteRect.top = readCountRect.top;
        upvoteRect.bottom = readCountRect.bottom;
    }

    private void layoutSlide() {
        // The divider goes below the cover plus coverGap, however tall the text column is.
        slideRect.top = coverRect.bottom + coverGap;
        slideRect.bottom = slideRect.top + slideHeight;
        slideRect.left = 0;
        slideRect.right = slideWidth;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        layoutView(coverView, coverRect);
        layoutView(titleView, titleRect);
        layoutView(campaignLayout, campaignRect);
        layoutView(readCountView, readCountRect);
        layoutView(upvoteCountView, upvoteRect);
        layoutView(authorLayout, authorRect);
        layoutView(slideView, slideRect);
        layoutView(timeLimitView, timeLimitRect);
        layoutView(moreUpdateView, moreUpdateRect);
    }

    /**
     * Splits authorString on '/' into link chips and flows them into authorLayout like wrapped
     * text. A null or empty string adds nothing, and a string made only of slashes splits into an
     * empty array and hides the layout. Chips are single-line and ellipsized at the end, and
     * LinkMovementMethod makes the links in their text respond to taps.
     */
    public final void addAuthors(String authorString, int pubBtnBgDrawable, Activity activity) {
        if (!TextUtils.isEmpty(authorString)) {
            String authors[] = authorString.split("/");
            if (authors.length == 0) {
                authorLayout.setVisibility(INVISIBLE);
            } else {
                TextView authorButtons[] = new TextView[authors.length];
                int authorLeft = 0;
                int authorTop = 0;
                int authorDefaultAvailableWidth = width - coverPaddingLeft - coverWidth - textPaddingLeft - countPaddingRight;
                int authorAvailableWidth = authorDefaultAvailableWidth;
                for (int index = 0; index < authors.length; index++) {
                    authorButtons[index] = new TextView(context);
                    authorButtons[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size));
                    authorButtons[index].setBackgroundResource(R.drawable.detail_author_text_bg);
                    authorButtons[index].setSingleLine();
                    authorButtons[index].setEllipsize(TextUtils.TruncateAt.END);
                    authorButtons[index].setText(Utils.createLinkText(authors[index], activity, pubBtnBgDrawable));
                    authorButtons[index].setMovementMethod(LinkMovementMethod.getInstance());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Ids start at 1, so RIGHT_OF(index) below refers to the previous chip's id.
                    authorButtons[index].setId(index + 1);
                    // Measured unconstrained to get its natural width before deciding where it
                    // fits.
                    authorButtons[index].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // place next to the previous author while it fits, otherwise start a new row
                    if (authorButtons[index].getMeasuredWidth() + textPaddingLeft / 2 < authorAvailableWidth) {
                        // Only a chip that follows another in the same row anchors to it. The
                        // first chip and each chip that starts a new row align to the parent's
                        // left edge. For example, with 600 px available and textPaddingLeft 40, a
                        // 200 px chip fits and leaves 390. A 250 px chip then fits, goes right of
                        // the first with a 20 px margin and leaves 130. A 150 px chip fails the
                        // check and starts a new row.
                        if (authorAvailableWidth < authorDefaultAvailableWidth) {
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, index);
                            authorLeft = textPaddingLeft / 2;
                        }
                        authorAvailableWidth = authorAvailableWidth - authorButtons[index].getMeasuredWidth() - textPaddingLeft / 4;
                    } else {
                        // Starting a new row restores the full width less this author and moves
                        // down by one author height plus a quarter padding.
                        authorAvailableWidth = authorDefaultAvailableWidth - authorButtons[index].getMeasuredWidth() - textPaddingLeft / 4;
                        authorTop = authorTop + authorButtons[index].getMeasuredHeight() + textPaddingLeft / 4;
                        authorLeft = 0;
                    }
                    // authorTop keeps its value for the later chips of a row, so they all share
                    // that row's top margin.
                    layoutParams.setMargins(authorLeft, authorTop, 0, 0);
                    authorLayout.addView(authorButtons[index], layoutParams);
                }
            }
        }
    }

    public final void setTitle(String title) {
        // A null or empty title is ignored, and the previous text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public final void setDetailCover(String coverPath) {
        ImageLoader.loadImage(coverPath, coverView, R.drawable.list_default_cover);
    }

    /**
     * Counts above 1000 show as thousands with up to two decimals, e.g. 2500 becomes "2.5k" while
     * exactly 1000 stays "1000". Zero or negative counts hide the view with GONE.
     */
    private void setCountText(int count, TextView tv) {
        if (count > 0) {
            if (count > 1000) {
                DecimalFormat df = new DecimalFormat("#.##");
                tv.setText(df.format(count / 1000.0) + "k");
            } else {
                tv.setText(String.valueOf(count));
            }
            tv.setVisibility(VISIBLE);
        } else {
            tv.setVisibility(GONE);
        }
    }

    private Drawable watchCountIcon, upvoteIcon;

    public final void setDetailReadCount(int count) {
        setCountText(count, readCountView);
    }

    public final void setUpvoteCount(int count) {
        setCountText(count, upvoteCountView);
    }

    /**
     * Clears the callbacks of the two icons made in inflateViews so they stop calling back into
     * their views. inflateViews must have run first, or the fields are null.
     */
    public final void releaseIcons() {
        watchCountIcon.setCallback(null);
        upvoteIcon.setCallback(null);
    }

    public void setTimeLimitOff(String timeLimitOffString) {
        timeLimitView.setText(timeLimitOffString);
        // Call this before the first measure for the line's height to be counted, since
        // timeLimitHeight is cached on that pass.
        timeLimitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size));
        timeLimitView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.detail_time_limit_off), null, null, null);
    }

    public void hideTimeLimit() {
        // Once measuring has happened, GONE here leaves the stored height and timeLimitRect
        // unchanged.
        timeLimitView.setVisibility(GONE);
    }

    public void setMoreUpdate(String moreUpdateOffString) {
        moreUpdateView.setText(moreUpdateOffString);
        moreUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_smallest_size));
        moreUpdateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.detail_more_update), null, null, null);
    }

    public void hideMoreUpdate() {
        // Hiding this before the first measure moves the time-limit line up under the read count,
        // because timeLimitRect.top checks this view's visibility only on that pass.
        moreUpdateView.setVisibility(GONE);
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public ImageView getCoverView() {
        return this.coverView;
    }

    public TextView getUpvoteCountView() {
        return this.upvoteCountView;
    }

    public TextView getReadCountView() {
        return this.readCountView;
    }

}
