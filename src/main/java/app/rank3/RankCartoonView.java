/*
 * A ranking-list row for one work: a cover on the left, then title, author, rank label, tags and
 * two counts, and a rank icon or rank text at the right edge. Child positions are computed by
 * hand. initSpacing, initRects, initSizes and initViews load dimensions, allocate the Rects, take
 * the screen width and bind the inflated children. onMeasure runs measureChildren before
 * layoutRects, because layoutRects reads the measuredHeight that measureChildren sets, and
 * onLayout then places each child in its Rect. The setters change only text, images and
 * visibility; sizes and Rects come from the first measure pass.
 */
package app.rank3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.rank.RankCartoonResult;

import image.loader.ImageTaskManager;

import app.comic.util2.NumberFormatter;

import view.BaseCompoundView;

public class RankCartoonView extends BaseCompoundView {
    private Rect authorRect;
    private TextView authorView;
    private Rect coverRect;
    private SimpleDraweeView coverView;
    private int coverWidth;
    private int coverHeight;
    private int bottomPadding;
    private int coverBottomGap;
    /**
     * Holds the bounds onLayout gives watchCountView, sized from watchCountWidth and
     * watchCountHeight.
     */
    private Rect likeCountRect;
    private TextView likeCountView;
    private int likeCountWidth;
    private int likeCountHeight;
    private int likeLabelGap;
    private int titleAuthorGap;
    private Rect rankIconRect;
    private ImageView rankIcon;
    private int rankIconWidth;
    private int rankIconHeight;
    /**
     * Holds the bounds onLayout gives likeCountView, sized from the likeCount dimensions.
     */
    private Rect rankLabelRect;
    private TextView rankLabelView;
    private int rankLabelWidth;
    private int rankLabelHeight;
    private int rightPadding;
    private Rect rankTextRect;
    private TextView rankTextView;
    private int rankTextWidth;
    private int rankTextHeight;
    private int rankTextRightGap;
    private int coverTextGap;
    private Rect tagContainerRect;
    private LinearLayout tagContainer;
    private int tagContainerWidth;
    private int tagContainerHeight;
    private int horizontalPadding;
    private int tagTopGap;
    private int topPadding;
    private int titleWidth;
    private Rect titleRect;
    private TextView titleView;
    private int titleHeight;
    /**
     * Holds the bounds onLayout gives rankLabelView, sized from the rankLabel dimensions.
     */
    private Rect watchCountRect;
    private TextView watchCountView;
    private int watchCountWidth;
    private int watchCountHeight;
    private int authorWidth;
    private int authorHeight;

    public RankCartoonView(Context context) {
        super(context);
    }

    private void layoutRects() {
        // The cover's top-left corner is (horizontalPadding, topPadding); the local i is reused as
        // scratch for each value.
        int i = this.topPadding;
        this.coverRect.top = i;
        Rect rect = this.coverRect;
        i = this.horizontalPadding;
        rect.left = i;
        rect = this.coverRect;
        rect.right = this.coverWidth + i;
        rect.bottom = this.topPadding + this.coverHeight;

        // All text starts one coverTextGap right of the cover, and the title's top lines up with
        // the cover's top.
        int textLeft = this.coverRect.right + this.coverTextGap;
        i = this.coverRect.top;
        this.titleRect.left = textLeft;
        this.titleRect.right = this.titleWidth + textLeft;
        this.titleRect.top = i;
        this.titleRect.bottom = this.titleHeight + i;

        this.authorRect.left = textLeft;
        this.authorRect.right = this.authorWidth + textLeft;
        // The author sits titleAuthorGap below the title's bottom, so a title that wraps to more
        // lines pushes the author, rank label and tags down.
        this.authorRect.top = this.titleRect.bottom + this.titleAuthorGap;
        this.authorRect.bottom = this.authorRect.top + this.authorHeight;

        // The rank label follows the author on the same top line, likeLabelGap to its right;
        // capping authorWidth in measureChildren keeps the pair clear of the rank icon's width.
        this.watchCountRect.left = this.authorRect.right + this.likeLabelGap;
        this.watchCountRect.right = this.watchCountRect.left + this.rankLabelWidth;
        this.watchCountRect.top = this.authorRect.top;
        this.watchCountRect.bottom = this.watchCountRect.top + this.rankLabelHeight;

        this.tagContainerRect.left = textLeft;
        this.tagContainerRect.right = this.tagContainerRect.left + this.tagContainerWidth;
        this.tagContainerRect.top = this.authorRect.bottom + this.tagTopGap;
        this.tagContainerRect.bottom = this.tagContainerRect.top + this.tagContainerHeight;

        // Both counts share a bottom line bottomPadding above the cover's bottom, so they align
        // with the cover's lower edge, not with the text above.
        int tempI = this.coverRect.bottom - this.bottomPadding;
        this.likeCountRect.bottom = tempI;
        this.likeCountRect.top = tempI - this.watchCountHeight;
        this.likeCountRect.left = textLeft;
        this.likeCountRect.right = this.likeCountRect.left + this.watchCountWidth;
        this.rankLabelRect.bottom = tempI;
        this.rankLabelRect.top = tempI - this.likeCountHeight;

        // The second count is pushed right by a third of the width beside the cover: on a
        // 1080-pixel screen with a 270-pixel cover that is (1080 - 270) / 3 = 270 pixels past
        // textLeft.
        this.rankLabelRect.left = textLeft + (this.measuredWidth - this.coverWidth) / 3;
        this.rankLabelRect.right = this.rankLabelRect.left + this.likeCountWidth;
        // The rank icon is centered vertically and ends rightPadding from the right edge. The rank
        // text below is centered the same way but ends rankTextRightGap from the edge. setRanking
        // shows one of the two and hides the other.
        tempI = (this.measuredHeight - this.rankIconHeight) / 2;
        this.rankIconRect.top = tempI;
        this.rankIconRect.bottom = tempI + this.rankIconHeight;
        this.rankIconRect.right = this.measuredWidth - this.rightPadding;
        this.rankIconRect.left = this.rankIconRect.right - this.rankIconWidth;

        tempI = (this.measuredHeight - this.rankTextHeight) / 2;
        this.rankTextRect.top = tempI;
        this.rankTextRect.bottom = tempI + this.rankTextHeight;
        this.rankTextRect.right = this.measuredWidth - this.rankTextRightGap;
        this.rankTextRect.left = this.rankTextRect.right - this.rankTextWidth;
    }

    private void measureChildren() {
        // The cover takes a quarter of the row width, and its height divides that by a fixed
        // ratio: 1080 gives a width of 270, and 270 / 0.75949365 ≈ 355.5 is truncated to 355.
        this.coverWidth = this.measuredWidth / 4;
        this.coverHeight = (int) (this.coverWidth / 0.75949365f);
        // Width left for the title is the row width minus the cover, both side paddings and the
        // cover-to-text gap. With a 270 cover, 40-pixel paddings and a 20-pixel gap, that is 1080
        // - 270 - 40 - 40 - 20 = 710.
        int maxWidth = ((this.measuredWidth - this.coverWidth) - this.horizontalPadding) - this.rightPadding;
        maxWidth -= this.coverTextGap;
        // AT_MOST lets the title wrap within maxWidth; the height is left UNSPECIFIED.
        this.titleView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.titleWidth = this.titleView.getMeasuredWidth();
        this.titleHeight = this.titleView.getMeasuredHeight();

        measureWrapped(this.authorView);
        this.authorWidth = this.authorView.getMeasuredWidth();
        this.authorHeight = this.authorView.getMeasuredHeight();

        measureWrapped(this.rankLabelView);
        this.rankLabelWidth = this.rankLabelView.getMeasuredWidth();
        this.rankLabelHeight = this.rankLabelView.getMeasuredHeight();
        // From here maxWidth also leaves room for the rank icon, the rank label and the gap before
        // it, and authorWidth is clipped to that. The clipped value is what onMeasure and
        // authorRect use.
        maxWidth -= this.rankIconWidth + this.rankLabelWidth + this.likeLabelGap;
        if (this.authorWidth > maxWidth) {
            this.authorWidth = maxWidth;
        }

        measureWrapped(this.rankTextView);
        this.rankTextWidth = this.rankTextView.getMeasuredWidth();
        this.rankTextHeight = this.rankTextView.getMeasuredHeight();
        // maxWidth is rebuilt from scratch for the tags, leaving room only for the rank icon, not
        // the rank label.
        maxWidth = ((this.measuredWidth - this.coverWidth) - this.horizontalPadding) - this.rightPadding;
        maxWidth -= this.coverTextGap;
        maxWidth -= this.rankIconWidth;
        this.tagContainer.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.tagContainerWidth = this.tagContainer.getMeasuredWidth();
        this.tagContainerHeight = this.tagContainer.getMeasuredHeight();

        measureWrapped(this.watchCountView);
        this.watchCountWidth = this.watchCountView.getMeasuredWidth();
        this.watchCountHeight = this.watchCountView.getMeasuredHeight();

        measureWrapped(this.likeCountView);
        this.likeCountWidth = this.likeCountView.getMeasuredWidth();
        this.likeCountHeight = this.likeCountView.getMeasuredHeight();
        // The row height comes from the cover alone; text heights never enter it. A nonzero result
        // here stops onMeasure from repeating this pass.
        this.measuredHeight = ((this.topPadding + this.coverHeight) + this.coverBottomGap);
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        // getDimension returns pixels as a float; each cast truncates toward zero.
        this.horizontalPadding = (int) resources.getDimension(R.dimen.padding_horizontal);
        this.topPadding = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.spacing_normal);
        this.coverBottomGap = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.spacing_normal);
        this.coverTextGap = (int) resources.getDimension(R.dimen.spacing_small);
        this.titleAuthorGap = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.padding_small);
        this.bottomPadding = (int) resources.getDimension(R.dimen.spacing_small);
        this.likeLabelGap = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.spacing_normal);
        this.rightPadding = (int) resources.getDimension(R.dimen.padding_horizontal);
        this.rankTextRightGap = (int) resources.getDimension(R.dimen.rank_text_margin_end);
        this.tagTopGap = (int) resources.getDimension(R.dimen.spacing_small);
    }

    @Override
    public void initRects(Context context) {
        // The Rects are allocated once here and overwritten by layoutRects, so this must run
        // before the first onMeasure.
        this.coverRect = new Rect();
        this.titleRect = new Rect();
        this.authorRect = new Rect();
        this.watchCountRect = new Rect();
        this.tagContainerRect = new Rect();
        this.likeCountRect = new Rect();
        this.rankLabelRect = new Rect();
        this.rankIconRect = new Rect();
        this.rankTextRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        // The row width is the display width in pixels, not the width the parent offers; onMeasure
        // never reads its measure specs.
        this.measuredWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.rankIconWidth = (int) getResources().getDimension(R.dimen.rank_icon_width);
        this.rankIconHeight = (int) getResources().getDimension(R.dimen.rank_icon_height);
    }

    @Override
    public void initViews(Context context) {
        setBackgroundResource(R.drawable.item_background);
        // Inflates with this view as parent, so the lookups below search this row; findViewById
        // gives null for an id missing from that layout.
        LayoutInflater.from(context).inflate(com.sysato.comic.rank.R.layout.rank_cartoon_item, this);
        this.coverView = findViewById(com.sysato.comic.rank.R.id.cover);
        this.titleView = findViewById(com.sysato.comic.rank.R.id.title);
        this.authorView = findViewById(com.sysato.comic.rank.R.id.author);
        this.rankLabelView = findViewById(com.sysato.comic.rank.R.id.rank_label);
        this.tagContainer = findViewById(com.sysato.comic.rank.R.id.tags);
        this.watchCountView = findViewById(com.sysato.comic.rank.R.id.watch_count);
        this.likeCountView = findViewById(com.sysato.comic.rank.R.id.like_count);
        this.rankIcon = findViewById(com.sysato.comic.rank.R.id.rank_icon);
        this.rankTextView = findViewById(com.sysato.comic.rank.R.id.rank_text);
    }

    public void setRankLabel(int rank, int mode) {
        // Mode 0 uses rank_label_format and any other mode the alternate format, each with the
        // rank as its argument.
        if (mode == 0) {
            this.rankLabelView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.rank_label_format, new Object[]{Integer.valueOf(rank)}));
        } else {
            this.rankLabelView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.rank_label_alt_format, new Object[]{Integer.valueOf(rank)}));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child goes into a Rect computed in layoutRects, and the parameters are ignored.
        // Three Rects hold a differently named view: rankLabelView goes into watchCountRect,
        // watchCountView into likeCountRect and likeCountView into rankLabelRect.
        layoutChild(this.coverView, this.coverRect);
        layoutChild(this.titleView, this.titleRect);
        layoutChild(this.authorView, this.authorRect);
        layoutChild(this.rankLabelView, this.watchCountRect);
        layoutChild(this.tagContainer, this.tagContainerRect);
        layoutChild(this.watchCountView, this.likeCountRect);
        layoutChild(this.likeCountView, this.rankLabelRect);
        layoutChild(this.rankIcon, this.rankIconRect);
        layoutChild(this.rankTextView, this.rankTextRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing and placement run only while measuredWidth or measuredHeight is zero. Because
        // initSizes already set measuredWidth, the first pass sets measuredHeight, and later
        // passes reuse the stored sizes even after new text is set.
        if (!(this.measuredWidth != 0 && this.measuredHeight != 0)) {
            measureChildren();
            layoutRects();
        }
        // Each child gets the width and height stored by measureChildren, not sizes taken from the
        // parent's specs.
        measureChildSize(this.coverView, this.coverWidth, this.coverHeight);
        measureChildSize(this.titleView, this.titleWidth, this.titleHeight);
        measureChildSize(this.authorView, this.authorWidth, this.authorHeight);
        measureChildSize(this.rankLabelView, this.rankLabelWidth, this.rankLabelHeight);
        measureChildSize(this.tagContainer, this.tagContainerWidth, this.tagContainerHeight);
        measureChildSize(this.watchCountView, this.watchCountWidth, this.watchCountHeight);
        measureChildSize(this.likeCountView, this.likeCountWidth, this.likeCountHeight);
        measureChildSize(this.rankIcon, this.rankIconWidth, this.rankIconHeight);
        measureChildSize(this.rankTextView, this.rankTextWidth, this.rankTextHeight);
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    public void setAuthor(String author) {
        // The author name is inserted into the author_format string.
        this.authorView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.author_format, new Object[]{author}));
    }

    public void setCover(String coverUrl) {
        this.coverView.setImageURI(coverUrl);
    }

    public void setLikeCount(int likeCount) {
        // Only a positive count is shown, formatted by NumberFormatter; zero or a negative count
        // hides the view with GONE.
        if (likeCount > 0) {
            this.likeCountView.setVisibility(View.VISIBLE);
            this.likeCountView.setText(NumberFormatter.formatCount(getContext(), likeCount));
            return;
        }
        this.likeCountView.setVisibility(View.GONE);
    }

    public void setRanking(RankCartoonResult.RankShowInfo rank) {
        // A null rank changes nothing, so the view keeps whatever rank icon or text it showed
        // before.
        if (rank != null) {
            // Only the type "image" shows the icon and loads imageUrl into it; any other type,
            // null included, shows the text instead.
            if ("image".equals(rank.type)) {
                this.rankIcon.setVisibility(View.VISIBLE);
                this.rankTextView.setVisibility(View.GONE);
                ImageTaskManager.loadBitmapInto(rank.imageUrl, this.rankIcon, 0);
                return;
            }
            this.rankIcon.setVisibility(View.GONE);
            this.rankTextView.setVisibility(View.VISIBLE);
            this.rankTextView.setText(rank.text);
        }
    }

    public void setTags(String[] tags) {
        // Old tags are removed first, so repeated calls replace the tags instead of appending to
        // them.
        this.tagContainer.removeAllViews();
        if (tags != null && tags.length > 0) {
            int padding = (int) getResources().getDimension(R.dimen.tag_padding_end);
            int verticalPadding = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.padding_small);
            int margin = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.tag_margin_end);
            // At most the first three tags are shown, each a 13sp TextView with end padding and an
            // end margin.
            for (int i = 0; i < Math.min(tags.length, 3); i++) {
                TextView tagView = new TextView(getContext());
                tagView.setText(tags[i]);
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                tagView.setTextColor(getContext().getResources().getColor(R.color.tag_text));
                tagView.setPadding(0, verticalPadding, padding, verticalPadding);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, margin, 0);
                this.tagContainer.addView(tagView, layoutParams);
            }
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setWatchCount(int watchCount) {
        // Same rule as setLikeCount: only a positive count is shown.
        if (watchCount > 0) {
            this.watchCountView.setVisibility(View.VISIBLE);
            this.watchCountView.setText(NumberFormatter.formatCount(getContext(), watchCount));
            return;
        }
        this.watchCountView.setVisibility(View.GONE);
    }
}
