/*
 * Shows one row of a cartoon ranking list. The cover is on the left. To its right are the title,
 * the author with the episode text beside it, up to three tag labels, and the watch and like
 * counts. At the right edge is either a rank image or a rank text. The setters fill these children
 * and toggle their visibility from the data. onMeasure derives every size and rect from the
 * display width read in loadSizes and the children's measured sizes, and onLayout places each
 * child at its rect. The row height comes only from the cover height plus the top and bottom
 * paddings, so text never makes the row taller.
 */
package com.sysato.comic.layouts.rank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.a_2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.models.rank.RankCartoonResult;
import com.sysato.comic.rank.R;

import com.bravovio.image.ImageLoader;

import format.DiscountFormatter;

public class CartoonRankItemView extends AbsViewGroup {

    public SimpleDraweeView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView episodeView;
    public LinearLayout tagContainerView;
    public TextView watchView;
    public TextView likeView;
    /**
     * setRanking makes only one of markView and rankTextView visible, but both always get a rect
     * at the right edge.
     */
    public ImageView markView;
    public TextView rankTextView;

    public int coverWidth;
    public int coverHeight;
    public int horizontalPadding;
    public int topPadding;
    public int bottomPadding;
    public int titleWidth;
    public int titleHeight;
    public int authorWidth;
    public int authorHeight;
    public int episodeWidth;
    public int episodeHeight;
    public int markWidth;
    public int markHeight;
    public int itemGap;
    public int tagContainerWidth;
    public int tagContainerHeight;
    public int watchWidth;
    public int watchHeight;
    public int likeWidth;
    public int likeHeight;
    public int episodeGap;
    public int rightPadding;
    public int coverTextGap;
    /**
     * How far the watch and like counts sit above the cover's bottom edge.
     */
    public int bottomInset;
    /**
     * The rank text's inset from the view's right edge. The mark image uses rightPadding instead.
     */
    public int rankRightMargin;
    public int rankTextWidth;
    public int rankTextHeight;
    public int tagGap;

    public Rect coverRect;
    public Rect titleRect;
    public Rect authorRect;
    public Rect episodeRect;
    public Rect markRect;
    public Rect tagContainerRect;
    public Rect watchRect;
    public Rect likeRect;
    public Rect rankTextRect;

    public CartoonRankItemView(Context context) {
        super(context);
    }

    public CartoonRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadDimens(Context context) {
        Resources resources = context.getResources();
        // topPadding, bottomPadding and episodeGap share one resource, as do coverTextGap,
        // bottomInset and tagGap, so changing one of those dimens moves all of its group.
        horizontalPadding = (int) resources.getDimension(R.dimen.base_ui_padding_16_size);
        topPadding = (int) resources.getDimension(R.dimen.base_res_padding_8_size);
        bottomPadding = (int) resources.getDimension(R.dimen.base_res_padding_8_size);
        episodeGap = (int) resources.getDimension(R.dimen.base_res_padding_8_size);
        rightPadding = (int) resources.getDimension(R.dimen.base_ui_padding_16_size);
        rankRightMargin = (int) resources.getDimension(R.dimen.base_ui_padding_25_size);
        coverTextGap = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
        bottomInset = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
        tagGap = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
        itemGap = (int) resources.getDimension(R.dimen.base_res_padding_5_size);
    }

    @Override
    public final void createRects() {
        coverRect = new Rect();
        titleRect = new Rect();
        authorRect = new Rect();
        episodeRect = new Rect();
        tagContainerRect = new Rect();
        watchRect = new Rect();
        likeRect = new Rect();
        markRect = new Rect();
        rankTextRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The row width is the display width, read once here. onMeasure ignores the width in its
        // measure spec.
        width = metrics.widthPixels;
        // The mark's slot is fixed from resources, not from the image that is loaded into it.
        markWidth = (int) getResources().getDimension(R.dimen.base_ui_size_35);
        markHeight = (int) getResources().getDimension(R.dimen.base_ui_size_60);
    }


    @Override
    public final void inflateViews(Context context) {
        setBackgroundResource(R.drawable.base_ui_list_item_selector);
        LayoutInflater.from(context).
                inflate(R.layout.rank_cartoon_rank_item_view_layout, this);

        coverView = findViewById(R.id.rank_cover_view);
        titleView = findViewById(R.id.rank_title_view);
        authorView = findViewById(R.id.rank_author_view);
        episodeView = findViewById(R.id.rank_episode_view);
        tagContainerView = findViewById(R.id.rank_tag_container_view);
        watchView = findViewById(R.id.rank_watch_view);
        likeView = findViewById(R.id.rank_like_view);
        markView = findViewById(R.id.rank_mark_view);
        rankTextView = findViewById(R.id.rank_text_view);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only from the rects built in onMeasure. The l, t, r and b bounds are
        // ignored.
        layoutView(coverView, coverRect);
        layoutView(titleView, titleRect);
        layoutView(authorView, authorRect);
        layoutView(episodeView, episodeRect);
        layoutView(tagContainerView, tagContainerRect);
        layoutView(watchView, watchRect);
        layoutView(likeView, likeRect);
        layoutView(markView, markRect);
        layoutView(rankTextView, rankTextRect);

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Height is cleared on every pass, so sizes and rects are recomputed and content set
        // after the first measurement is measured again.
        height = 0;
        if (width == 0 || height == 0) {
            // The cover takes a quarter of the width, and its height is that width divided by
            // 0.75949365. A width of 1080 gives a cover 270 wide, and 270 / 0.75949365 is about
            // 355.5, which the cast truncates to 355.
            coverWidth = width / 4;
            coverHeight = (int) (coverWidth / 0.75949365f);

            // This is the text column between the cover and the right padding. With paddings of 48
            // and a gap of 30 it is 1080 - 270 - 48 - 48 - 30 = 684. The title is measured with it
            // as an AT_MOST bound.
            int maxTitleWidth = width - coverWidth - horizontalPadding - rightPadding - coverTextGap;
            titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();

            measureToZero(authorView);
            authorWidth = authorView.getMeasuredWidth();
            authorHeight = authorView.getMeasuredHeight();

            measureToZero(episodeView);
            episodeWidth = episodeView.getMeasuredWidth();
            episodeHeight = episodeView.getMeasuredHeight();
            // The author is capped so that the author, the episode gap, the episode text and the
            // mark width all fit in the column. With 684, a mark of 105, an episode of 150 and a
            // gap of 24, the author gets at most 405. Only the stored width changes here, and it
            // is what measureExactly receives below.
            int maxAuthorWidth = maxTitleWidth - markWidth - episodeWidth - episodeGap;
            if (authorWidth > maxAuthorWidth) {
                authorWidth = maxAuthorWidth;
            }

            measureToZero(rankTextView);
            rankTextWidth = rankTextView.getMeasuredWidth();
            rankTextHeight = rankTextView.getMeasuredHeight();

            // Tags get the column minus the mark width, passed as an AT_MOST bound.
            int tagMaxWidth = maxTitleWidth - markWidth;
            tagContainerView.measure(MeasureSpec.makeMeasureSpec(tagMaxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tagContainerWidth = tagContainerView.getMeasuredWidth();
            tagContainerHeight = tagContainerView.getMeasuredHeight();

            measureToZero(watchView);
            watchWidth = watchView.getMeasuredWidth();
            watchHeight = watchView.getMeasuredHeight();

            measureToZero(likeView);
            likeWidth = likeView.getMeasuredWidth();
            likeHeight = likeView.getMeasuredHeight();

            // Example: a 355 cover with paddings of 24 gives a row height of 403.
            height = coverHeight + topPadding + bottomPadding;
            coverRect.top = topPadding;
            coverRect.bottom = coverRect.top + coverHeight;
            coverRect.left = horizontalPadding;
            coverRect.right = coverRect.left + coverWidth;
            // The title, author, tags and watch count share one left edge, coverTextGap to the
            // right of the cover.
            titleRect.left = coverRect.right + coverTextGap;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.top = topPadding;
            titleRect.bottom = titleRect.top + titleHeight;

            authorRect.left = titleRect.left;
            authorRect.right = authorRect.left + authorWidth;
            // The author sits itemGap below the title, and the tag row sits tagGap below the
            // author. The episode shares the author's top and follows the author after episodeGap.
            authorRect.top = titleRect.bottom + itemGap;
            authorRect.bottom = authorRect.top + authorHeight;

            episodeRect.left = authorRect.right + episodeGap;
            episodeRect.right = episodeRect.left + episodeWidth;
            episodeRect.top = authorRect.top;
            episodeRect.bottom = episodeRect.top + episodeHeight;

            tagContainerRect.left = titleRect.left;
            tagContainerRect.right = tagContainerRect.left + tagContainerWidth;
            tagContainerRect.top = authorRect.bottom + tagGap;
            tagContainerRect.bottom = tagContainerRect.top + tagContainerHeight;

            // The counts are bottom-aligned to the cover's bottom edge minus bottomInset, not to
            // the view's bottom edge.
            watchRect.bottom = coverRect.bottom - bottomInset;
            watchRect.top = watchRect.bottom - watchHeight;
            watchRect.left = titleRect.left;
            watchRect.right = watchRect.left + watchWidth;

            likeRect.bottom = watchRect.bottom;
            likeRect.top = likeRect.bottom - likeHeight;
            likeRect.left = a_2.a(width, coverWidth, 3, titleRect.left);
            likeRect.right = likeRect.left + likeWidth;

            // The mark and rank text are centered vertically in the row. A height of 403 and a
            // mark of 180 give a top of (403 - 180) / 2 = 111.
            markRect.top = (height - markHeight) / 2;
            markRect.bottom = markRect.top + markHeight;
            markRect.right = width - rightPadding;
            markRect.left = markRect.right - markWidth;

            rankTextRect.top = (height - rankTextHeight) / 2;
            rankTextRect.bottom = rankTextRect.top + rankTextHeight;
            rankTextRect.right = width - rankRightMargin;
            rankTextRect.left = rankTextRect.right - rankTextWidth;
        }

        // Children are sized on every pass from the stored values, including the capped author
        // width.
        measureExactly(coverView, coverWidth, coverHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(authorView, authorWidth, authorHeight);
        measureExactly(episodeView, episodeWidth, episodeHeight);
        measureExactly(tagContainerView, tagContainerWidth, tagContainerHeight);
        measureExactly(watchView, watchWidth, watchHeight);
        measureExactly(likeView, likeWidth, likeHeight);
        measureExactly(markView, markWidth, markHeight);
        measureExactly(rankTextView, rankTextWidth, rankTextHeight);

        setMeasuredDimension(width, height);
    }

    public void setCover(String url) {
        coverView.setImageURI(url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAuthor(String author) {
        // The author name is inserted into a format string resource before it is shown.
        authorView.setText(getResources().getString(R.string.base_res_cmui_all_category_item_author, author));
    }

    public void setLikeCount(int likeCount) {
        // A count of zero or less hides the like view instead of showing a number. Positive counts
        // are formatted through DiscountFormatter.formatCount.
        if (likeCount > 0) {
            likeView.setVisibility(View.VISIBLE);
            likeView.setText(DiscountFormatter.formatCount(getContext(), likeCount));
        } else {
            likeView.setVisibility(View.GONE);
        }

    }

    public void setRanking(RankCartoonResult.ItemRanking ranking) {
        // A null ranking changes nothing, so whatever an earlier call showed stays as it was.
        if (ranking == null){
            return;
        }
        // Only the type image shows the mark image, and any other type, including null, shows the
        // text. The constant is the receiver of equals, so a null type does not throw.
        if("image".equals(ranking.type)){
            markView.setVisibility(VISIBLE);
            rankTextView.setVisibility(GONE);
            ImageLoader.loadImage(ranking.image_url, markView, 0);
        }else{
            markView.setVisibility(GONE);
            rankTextView.setVisibility(VISIBLE);
            rankTextView.setText(ranking.text);
        }
    }

    public void setTags(String[] tags) {
        // Old labels are removed first, so null or empty input leaves the container empty.
        tagContainerView.removeAllViews();
        if (tags != null && tags.length > 0) {
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.base_ui_padding_12_size);
            int paddingVertical = (int) getResources().getDimension(R.dimen.base_res_padding_5_size);

            int gap = (int) getResources().getDimension(R.dimen.base_res_margin_8_size);
            // At most three labels are added. Five tags, for example, give three labels and the
            // rest are dropped.
            for (int i = 0; i < Math.min(tags.length, 3); i++) {
                TextView tagTv = new TextView(getContext());
                tagTv.setText(tags[i]);
                tagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagTv.setTextColor(getContext().getResources().getColor(R.color.base_ui_text_light_gray_color));
                // Each label has no left padding, right padding of paddingHorizontal and a right
                // margin of gap, so the spacing between labels comes from both.
                tagTv.setPadding(0, paddingVertical, paddingHorizontal, paddingVertical);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, gap, 0);
                tagContainerView.addView(tagTv, lp);
            }
        }
    }

    public void setWatchCount(int count) {
        // Follows the same rule as setLikeCount: positive counts are formatted and shown, and any
        // other count hides the view.
        if (count > 0) {
            watchView.setVisibility(View.VISIBLE);
            watchView.setText(DiscountFormatter.formatCount(getContext(), count));
        } else {
            watchView.setVisibility(View.GONE);
        }
    }
}
