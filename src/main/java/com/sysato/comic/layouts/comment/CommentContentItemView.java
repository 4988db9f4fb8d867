/*
 * Lays out one comment row by hand: an avatar frame with the head image inside it, an optional
 * identity badge, a nickname and level, up to three medal icons, an option button at the top
 * right, the comment text, an embedded reply block, and a bottom row of like, reply and report
 * controls next to the post time. onMeasure measures each child and copies its size into a field.
 * It then computes every Rect from those sizes and the spacing dimensions, and sums the row
 * height. onLayout places each child in its Rect. The setters change child text, drawables,
 * visibility, listeners and tags. setLandLord instead stores a flag that only the next measure
 * pass reads.
 */
package com.sysato.comic.layouts.comment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.comment.R;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.models.comment.ApiCommentDetail;

import lib.comic.base.web.comment.CommentHelper;
import util.DraweeViewHelper;

import java.util.List;

/**
 * 评论内容条目视图
 */
public class CommentContentItemView extends AbsViewGroup {

    /**
     * Every child is placed by hand. onMeasure fills the size fields and rects below on each pass,
     * and onLayout only copies each rect onto its view.
     */
    public SimpleDraweeView coverView;
    public SimpleDraweeView headView;
    public ImageView optionView;
    public ImageView identityView;
    public SimpleDraweeView medal1View;
    public SimpleDraweeView medal2View;
    public SimpleDraweeView medal3View;
    public TextView nickNameView;
    public TextView levelView;
    public TextView updateTimeView;
    public TextView contentView;
    public TextView likeView;
    public TextView replyView;
    public ImageView reportView;

    /**
     * Reply block under the content. It is measured at the content width only when isLandLord is
     * false. Otherwise it gets a zero size and an empty rect.
     */
    public CommentReplyItemView replyItemView;

    public Rect coverRect;
    public Rect headRect;
    public Rect optionRect;
    public Rect identityRect;
    public Rect medal1Rect;
    public Rect medal2Rect;
    public Rect medal3Rect;
    public Rect nickNameRect;
    public Rect levelRect;
    public Rect updateTimeRect;
    public Rect contentRect;
    public Rect replyItemRect;
    public Rect likeRect;
    public Rect replyRect;
    public Rect reportRect;
    /**
     * Set through setLandLord and read in onMeasure. True collapses the reply block and removes
     * its height from the row.
     */
    public boolean isLandLord;

    /**
     * Child sizes, rewritten on each measure pass. reportWidth and reportHeight start from
     * loadSizes and are then replaced by the report view's measured size.
     */
    public int coverWidth;
    public int coverHeight;
    public int headWidth;
    public int headHeight;
    public int optionWidth;
    public int optionHeight;
    public int identityWidth;
    public int identityHeight;
    public int medalWidth;
    public int medalHeight;
    public int nickNameWidth;
    public int nickNameHeight;
    public int levelWidth;
    public int levelHeight;
    public int updateTimeWidth;
    public int updateTimeHeight;
    /**
     * The content is always given contentMaxWidth as its width, so only its height is kept.
     */
    public int contentHeight;
    public int replyItemWidth;
    public int replyItemHeight;
    public int likeWidth;
    public int likeHeight;
    public int replyWidth;
    public int replyHeight;
    public int reportWidth;
    public int reportHeight;

    // 尺寸间距 - start
    public int horizontalPadding;
    public int headRightPadding;
    public int smallPadding;
    public int mediumPadding;
    public int gapPadding;
    public int topPadding;
    /**
     * Unlike the other spacing fields, this is not loaded from a dimension. onMeasure derives it
     * from the view width on each pass.
     */
    public int contentMaxWidth;
    public int littlePadding;
    public int xxLargePadding;
    public int xxxLargePadding;
    public int contentGapPadding;
    public int middlePadding;
    // 尺寸间距 - end

    public CommentContentItemView(Context context) {
        this(context, null);
    }

    public CommentContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.base_res_white);
    }

    @Override
    public final void loadDimens(Context context) {
        Resources resources = context.getResources();
        horizontalPadding = (int) resources.getDimension(R.dimen.base_ui_reward_landscape_padding);
        headRightPadding = (int) resources.getDimension(R.dimen.comment_reward_head_right_padding_landscape);
        smallPadding = (int) resources.getDimension(R.dimen.base_res_padding_5_size);
        mediumPadding = (int) resources.getDimension(R.dimen.base_res_padding_6_size);
        gapPadding = (int) resources.getDimension(R.dimen.base_ui_padding_10_size);
        topPadding = (int) resources.getDimension(R.dimen.base_res_padding_large);
        littlePadding = (int) resources.getDimension(R.dimen.base_res_padding_little_small);
        xxLargePadding = (int) resources.getDimension(R.dimen.base_res_padding_xx_large);
        xxxLargePadding = (int) resources.getDimension(R.dimen.base_res_padding_xxx_large);
        contentGapPadding = (int) resources.getDimension(R.dimen.base_res_padding_large);
        middlePadding = (int) resources.getDimension(R.dimen.base_res_padding_middle);
        resources.getDimension(R.dimen.base_res_padding_large);
    }

    @Override
    public final void createRects() {
        // One Rect per child. onMeasure writes into these in place and onLayout reads them, so
        // they have to exist before the first measure pass.
        coverRect = new Rect();
        headRect = new Rect();
        optionRect = new Rect();
        nickNameRect = new Rect();
        levelRect = new Rect();
        updateTimeRect = new Rect();
        contentRect = new Rect();
        likeRect = new Rect();
        replyRect = new Rect();
        replyItemRect = new Rect();
        reportRect = new Rect();
        medal1Rect = new Rect();
        medal2Rect = new Rect();
        medal3Rect = new Rect();
        identityRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        // Target size of the report button. onMeasure uses it as the exact spec for the report
        // view before taking back its measured size.
        reportWidth = (int) getResources().getDimension(R.dimen.base_ui_size_36);
        reportHeight = (int) getResources().getDimension(R.dimen.base_ui_size_36);
    }

    @Override
    public final void inflateViews(Context context) {
        // Inflates with this view as parent, so the layout's children become this view's children
        // and can be found by id below. An id missing from that layout leaves its field null, and
        // measuring would then fail.
        LayoutInflater.from(context).inflate(R.layout.comment_content_detail_item, this);
        coverView = findViewById(R.id.iv_cover_frame);
        headView = findViewById(R.id.reply_head_view);
        optionView = findViewById(R.id.reply_action_option_view);
        identityView = findViewById(R.id.iv_identity);
        medal1View = findViewById(R.id.iv_medal_1);
        medal2View = findViewById(R.id.iv_medal_2);
        medal3View = findViewById(R.id.iv_medal_3);
        nickNameView = findViewById(R.id.reply_name_view);
        levelView = findViewById(R.id.reply_level_view);
        updateTimeView = findViewById(R.id.reply_update_view);
        contentView = findViewById(R.id.reply_content_view);
        likeView = findViewById(R.id.reply_like_view);
        replyView = findViewById(R.id.reply_view);
        reportView = findViewById(R.id.report_view);
        replyItemView = findViewById(R.id.comment_reply_content_item);
        DraweeViewHelper.setup(headView);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(coverView, coverRect);
        layoutView(headView, headRect);
        layoutView(nickNameView, nickNameRect);
        layoutView(levelView, levelRect);
        layoutView(updateTimeView, updateTimeRect);
        layoutView(optionView, optionRect);
        layoutView(contentView, contentRect);
        layoutView(likeView, likeRect);
        layoutView(replyView, replyRect);
        layoutView(reportView, reportRect);
        layoutView(replyItemView, replyItemRect);
        layoutView(identityView, identityRect);
        layoutView(medal1View, medal1Rect);
        layoutView(medal2View, medal2Rect);
        layoutView(medal3View, medal3Rect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and rects are computed on every pass, so text, visibility, role, medals or
        // landlord state changed since the last pass are reflected here.
        {
            // Takes the spec size whatever its mode, so the row fills the width it is offered. The
            // height spec is never read, because the height is summed below.
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The cover frame is square.
            coverWidth = coverHeight = (int) getResources().getDimension(R.dimen.comment_item_cover_frame_size);
            headWidth = (int) getResources().getDimension(R.dimen.comment_item_head_size);
            headHeight = (int) getResources().getDimension(R.dimen.comment_item_head_size);
            // A hidden identity badge gets a zero size, so the nickname starts right after the gap
            // beside the cover.
            if (identityView.getVisibility() == View.VISIBLE) {
                identityWidth = (int) getResources().getDimension(R.dimen.comment_item_identity_width);
                identityHeight = (int) getResources().getDimension(R.dimen.comment_item_identity_height);
            } else {
                identityWidth = 0;
                identityHeight = 0;
            }

            medalWidth = (int) getResources().getDimension(R.dimen.comment_item_medal_width);
            medalHeight = (int) getResources().getDimension(R.dimen.comment_item_medal_height);
            // Text and icon children are measured first so their sizes can be copied out. Every
            // rect below is built from these values.
            measureToZero(nickNameView);
            nickNameWidth = nickNameView.getMeasuredWidth();
            nickNameHeight = nickNameView.getMeasuredHeight();

            measureToZero(levelView);
            levelWidth = levelView.getMeasuredWidth();
            levelHeight = levelView.getMeasuredHeight();

            measureToZero(updateTimeView);
            updateTimeWidth = updateTimeView.getMeasuredWidth();
            updateTimeHeight = updateTimeView.getMeasuredHeight();

            measureToZero(optionView);
            optionWidth = optionView.getMeasuredWidth();
            optionHeight = optionView.getMeasuredHeight();

            // The content and the reply block share this width: the view width less the left
            // padding, the cover, the head-right padding and the right padding. For example, 1080
            // - 30 - 120 - 20 - 40 = 870.
            contentMaxWidth = width - horizontalPadding - coverWidth - headRightPadding - xxLargePadding;
            // An exact width with an unspecified height lets the text wrap and report its full
            // wrapped height.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(contentMaxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentHeight = contentView.getMeasuredHeight();

            measureToZero(likeView);
            likeWidth = likeView.getMeasuredWidth();
            likeHeight = likeView.getMeasuredHeight();

            // Measured at the loadSizes size, then that size is overwritten with the measured
            // result.
            measureExactly(reportView, reportWidth, reportHeight);
            reportWidth = reportView.getMeasuredWidth();
            reportHeight = reportView.getMeasuredHeight();

            measureToZero(replyView);
            replyWidth = replyView.getMeasuredWidth();
            replyHeight = replyView.getMeasuredHeight();

            // For a landlord row the reply block is neither measured nor counted, so it adds
            // nothing to the height.
            if (!isLandLord) {
                replyItemView.measure(View.MeasureSpec.makeMeasureSpec(contentMaxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                replyItemWidth = replyItemView.getMeasuredWidth();
                replyItemHeight = replyItemView.getMeasuredHeight();
            } else {
                replyItemWidth = 0;
                replyItemHeight = 0;
            }

            // Row height: top padding, cover, top padding again, the content gap, the content, two
            // middle paddings, the like row and the reply block. For example,
            // 30+120+30+30+200+20+20+40+0 = 490.
            height = topPadding + coverHeight + topPadding + contentGapPadding
                    + contentHeight + middlePadding + middlePadding + likeHeight + replyItemHeight;

            // 头像
            coverRect.left = horizontalPadding;
            coverRect.right = horizontalPadding + coverWidth;
            coverRect.top = topPadding;
            coverRect.bottom = topPadding + coverHeight;

            // Centres the head in the cover frame. (coverRight - headWidth + left) / 2 equals left
            // + (coverWidth - headWidth) / 2. With left 30, cover 120 and head 100: (150 - 100 +
            // 30) / 2 = 40, so the head spans 40 to 140. The top uses the same formula with
            // topPadding.
            headRect.left = (coverRect.right - headWidth + horizontalPadding) / 2;
            headRect.right = headRect.left + headWidth;
            headRect.top = (coverRect.bottom - headHeight + topPadding) / 2;
            headRect.bottom = headRect.top + headHeight;

            // 身份标识
            identityRect.left = coverRect.right + gapPadding;
            identityRect.right = identityRect.left + identityWidth;
            // Centred against the head height measured from the cover top. For example, head 100
            // and badge 40 put the badge 30 below coverRect.top.
            identityRect.top = coverRect.top + (headHeight - identityHeight) / 2;
            identityRect.bottom = identityRect.top + identityHeight;

            // 用户昵称
            if (identityView.getVisibility() == View.VISIBLE) {
                nickNameRect.left = identityRect.right + smallPadding;
            } else {
                nickNameRect.left = identityRect.right;
            }
            nickNameRect.right = nickNameRect.left + nickNameWidth;
            // Only the first medal is checked, and setMedals shows it whenever any medal is shown.
            // With medals the name sits at the cover top to leave room for the medal row.
            // Otherwise it is centred on the cover.
            if (medal1View.getVisibility() == View.VISIBLE) {
                nickNameRect.top = coverRect.top;
            } else {
                nickNameRect.top = (coverRect.top + coverRect.bottom - nickNameHeight) / 2;
            }
            nickNameRect.bottom = nickNameRect.top + nickNameHeight;

            // 勋章Rect
            medal1Rect.left = coverRect.right + gapPadding;
            medal1Rect.right = medal1Rect.left + medalWidth;
            medal1Rect.top = nickNameRect.bottom + mediumPadding;
            medal1Rect.bottom = medal1Rect.top + medalHeight;

            medal2Rect.left = medal1Rect.right + mediumPadding;
            medal2Rect.right = medal2Rect.left + medalWidth;
            medal2Rect.top = nickNameRect.bottom + mediumPadding;
            medal2Rect.bottom = medal2Rect.top + medalHeight;

            medal3Rect.left = medal2Rect.right + mediumPadding;
            medal3Rect.right = medal3Rect.left + medalWidth;
            medal3Rect.top = nickNameRect.bottom + mediumPadding;
            medal3Rect.bottom = medal3Rect.top + medalHeight;

            // 用户等别
            levelRect.left = nickNameRect.right + littlePadding;
            levelRect.right = levelRect.left + levelWidth;
            // Centres the level on the nickname by raising its bottom half the height difference.
            // A name ending at 80 and 50 tall with a 30-tall level gives level bottom 70 and top
            // 40.
            levelRect.bottom = nickNameRect.bottom - (nickNameHeight - levelHeight) / 2;
            levelRect.top = levelRect.bottom - levelHeight;

            // 顶部扩展按钮
            optionRect.right = width - xxLargePadding;
            optionRect.left = optionRect.right - optionWidth;
            optionRect.top = topPadding;
            optionRect.bottom = optionRect.top + optionHeight;

            // 评论内容
            contentRect.left = coverRect.right + gapPadding;
            contentRect.right = contentRect.left + contentMaxWidth;
            contentRect.top = coverRect.bottom + contentGapPadding;
            contentRect.bottom = contentRect.top + contentHeight;

            // 回复内容
            if (!isLandLord) {
                replyItemRect.left = coverRect.right + gapPadding;
                replyItemRect.right = replyItemRect.left + replyItemWidth;
                replyItemRect.top = contentRect.bottom + topPadding;
                replyItemRect.bottom = replyItemRect.top + replyItemHeight;
            } else {
                replyItemRect.left = 0;
                replyItemRect.right = 0;
                replyItemRect.top = 0;
                replyItemRect.bottom = 0;
            }

            // 举报按钮
            reportRect.right = contentRect.right - xxLargePadding;
            reportRect.left = reportRect.right - reportWidth;
            reportRect.bottom = height - middlePadding;
            reportRect.top = reportRect.bottom - reportHeight;

            // 评论按钮
            replyRect.right = reportRect.left - xxLargePadding / 2;
            replyRect.left = replyRect.right - replyWidth;
            replyRect.top = reportRect.top + (reportHeight - replyHeight) / 2;
            replyRect.bottom = replyRect.top + replyHeight;

            // 点赞按钮
            likeRect.right = replyRect.left - xxxLargePadding;
            likeRect.left = likeRect.right - likeWidth;
            // The like button shares the reply button's bottom, so icons of different heights line
            // up at the base.
            likeRect.bottom = replyRect.bottom;
            likeRect.top = likeRect.bottom - likeHeight;

            // 最近上传时间
            updateTimeRect.left = contentRect.left;
            updateTimeRect.right = updateTimeRect.left + updateTimeWidth;
            // Centred vertically on the reply button and aligned with the content's left edge.
            updateTimeRect.top = (replyRect.top + replyRect.bottom - updateTimeHeight) / 2;
            updateTimeRect.bottom = updateTimeRect.top + updateTimeHeight;

        }
        // Each child is measured again at exactly its computed size, so its size matches its rect
        // in onLayout. A hidden badge and a collapsed reply block get 0 by 0.
        measureExactly(coverView, coverWidth, coverHeight);
        measureExactly(headView, headWidth, headHeight);
        measureExactly(nickNameView, nickNameWidth, nickNameHeight);
        measureExactly(levelView, levelWidth, levelHeight);
        measureExactly(updateTimeView, updateTimeWidth, updateTimeHeight);
        measureExactly(optionView, optionWidth, optionHeight);
        measureExactly(contentView, contentMaxWidth, contentHeight);
        measureExactly(likeView, likeWidth, likeHeight);
        measureExactly(replyView, replyWidth, replyHeight);
        measureExactly(reportView, reportWidth, reportHeight);
        measureExactly(replyItemView, replyItemWidth, replyItemHeight);
        measureExactly(identityView, identityWidth, identityHeight);
        measureExactly(medal1View, medalWidth, medalHeight);
        measureExactly(medal2View, medalWidth, medalHeight);
        measureExactly(medal3View, medalWidth, medalHeight);
        setMeasuredDimension(width, height);
    }

    public View getOptionView() {
        return optionView;
    }

    /**
     * 设置回复按钮的点击监听
     *
     * @param replyClickListener 回复按钮的点击监听
     */
    public void setCommentItemReplyClickListener(View.OnClickListener replyClickListener) {
        replyView.setOnClickListener(replyClickListener);
    }

    /**
     * 设置评论内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setIsLike(int isLike) {
        // Only 0 shows the not-liked icon and gray text. Any other value, negative ones included,
        // shows the liked icon and green text.
        if (isLike == 0) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.base_res_comment_reply_unlaud), null, null, null);
            likeView.setTextColor(getResources().getColor(R.color.base_res_gray_text_color));
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.comment_reply_lauded), null, null, null);
            likeView.setTextColor(getResources().getColor(R.color.base_ui_text_light_green_color));
        }
    }

    /**
     * Only stores the flag. The reply block's size and position change on the next measure pass.
     */
    public void setLandLord(boolean isLandLord) {
        this.isLandLord = isLandLord;
    }

    /**
     * 设置评论的等级
     *
     * @param level 等级
     */
    public void setLevel(int level) {
        levelView.setText(context.getResources().
                getString(R.string.base_res_cmui_all_person_lv, level));
        // Levels 5 and above share one colour. All lower levels, including negative ones, share
        // the level-0 colour.
        if (level >= 5) {
            levelView.setTextColor(getResources().getColor(R.color.base_ui_cmui_person_level_5));
        } else {
            levelView.setTextColor(getResources().getColor(R.color.base_ui_cmui_person_level_0));
        }
    }

    /**
     * 设置点赞监听
     *
     * @param likeClickListener 点赞监听
     */
    public void setLikeListener(View.OnClickListener likeClickListener) {
        likeView.setOnClickListener(likeClickListener);
    }

    /**
     * 设置点赞数字
     *
     * @param likeCount 点赞数字
     */
    public void setLikeCount(int likeCount) {
        // Zero or negative counts show no number. Positive counts go through the helper's
        // formatting.
        if (likeCount > 0) {
            likeView.setText(CommentHelper.formatCount(context, likeCount));
        } else {
            likeView.setText("");
        }
    }

    /**
     * 设置点赞点击需要保存的位置
     *
     * @param position 位置
     */
    public void setLikeTag(int position) {
        // The plain tag holds the row position, for the like listener to read back from the
        // clicked view.
        likeView.setTag(position);
    }

    /**
     * 设置勋章列表
     *
     * @param medalIcons 勋章列表
     */
    public void setMedals(List<String> medalIcons) {
        // 设置最多3枚勋章
        if (medalIcons != null && medalIcons.size() > 0) {
            // A null or empty list hides all three medals. One or two icons hide the unused views.
            // Three or more show the first three icons and skip the rest.
            if (medalIcons.size() == 1) {
                medal1View.setVisibility(View.VISIBLE);
                medal1View.setImageURI(medalIcons.get(0));
                medal2View.setVisibility(View.GONE);
                medal3View.setVisibility(View.GONE);
            } else if (medalIcons.size() == 2) {
                medal1View.setVisibility(View.VISIBLE);
                medal1View.setImageURI(medalIcons.get(0));
                medal2View.setVisibility(View.VISIBLE);
                medal2View.setImageURI(medalIcons.get(1));
                medal3View.setVisibility(View.GONE);
            } else {
                medal1View.setVisibility(View.VISIBLE);
                medal1View.setImageURI(medalIcons.get(0));
                medal2View.setVisibility(View.VISIBLE);
                medal2View.setImageURI(medalIcons.get(1));
                medal3View.setVisibility(View.VISIBLE);
                medal3View.setImageURI(medalIcons.get(2));
            }
        } else {
            medal1View.setVisibility(View.GONE);
            medal2View.setVisibility(View.GONE);
            medal3View.setVisibility(View.GONE);
        }

    }

    /**
     * 设置更多监听
     *
     * @param clickListener 更多监听
     */
    public void setMoreClickListener(View.OnClickListener clickListener) {
        replyItemView.setMoreClickListener(clickListener);
    }

    /**
     * 设置更多监听需要保存的位置
     *
     * @param position 位置
     */
    public void setMorePosition(int position) {
        replyItemView.setMorePosition(position);
    }

    /**
     * 设置用户昵称
     *
     * @param nickName 用户昵称
     */
    public void setNickName(String nickName) {
        nickNameView.setText(nickName);
    }

    /**
     * 设置操作选项点击监听
     *
     * @param clickListener 选项点击监听
     */
    public void setOptionClickListener(View.OnClickListener clickListener) {
        optionView.setOnClickListener(clickListener);
    }

    /**
     * 设置点击事件的Item
     *
     * @param item 被点击Item的情况
     */
    public void setOptionItem(ApiCommentDetail.CommentItem item) {
        // The item and its position use two separate tag keys, so one listener can read both from
        // the option view.
        optionView.setTag(R.id.comment_option_first_tag_index, item);
    }

    /**
     * 设置点击事件Item的位置
     *
     * @param position 位置
     */
    public void setOptionItemPosition(int position) {
        optionView.setTag(R.id.comment_option_second_tag_index, position);
    }

    /**
     * 设置顶部操作按钮的用户ID
     *
     * @param userId 用户ID
     */
    public void setOptionItemUserId(int userId) {
        // The user id becomes the option view's view id, which a click listener can read back
        // through getId. After this call, looking the view up by its layout id no longer returns
        // it.
        optionView.setId(userId);
    }

    /**
     * 设置顶部操作按钮是否显示
     *
     * @param isVisible 是否显示
     */
    public void setOptionVisibility(boolean isVisible) {
        // Hiding uses INVISIBLE, not GONE, so the option view is still measured and keeps its
        // space at the top right.
        optionView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置回复项的监听
     *
     * @param clickListener 监听
     */
    public void setReplyItemListener(View.OnClickListener clickListener) {
        replyItemView.setReplyItemClickListener(clickListener);
    }

    /**
     * 设置回复拉伸的情况
     *
     * @param isStretch 是否拉伸
     */
    public void setReplyStretch(boolean isStretch) {
        replyItemView.setStretch(isStretch);
    }

    /**
     * 设置举报点击事件
     *
     * @param clickListener 事件监听
     */
    public void setReportClickListener(View.OnClickListener clickListener) {
        reportView.setOnClickListener(clickListener);
    }

    /**
     * 设置举报监听传递的参数
     *
     * @param item 参数
     */
    public void setReportTag(ApiCommentDetail.CommentItem item) {
        reportView.setTag(item);
    }

    /**
     * 设置拥有的身份特质
     *
     * @param role 身份状态
     */
    public void setRole(int role) {
        // Roles 1, 2 and 3 choose one of three badge images. Any other value sets the badge to
        // GONE, and onMeasure then gives it a zero size.
        if (role == 1) {
            identityView.setVisibility(View.VISIBLE);
            identityView.setImageResource(R.drawable.base_ui_ic_community_identity_offical);
        } else if (role == 2) {
            identityView.setVisibility(View.VISIBLE);
            identityView.setImageResource(R.drawable.base_ui_ic_community_identity_administration);
        } else if (role == 3) {
            identityView.setVisibility(View.VISIBLE);
            identityView.setImageResource(R.drawable.base_ui_ic_community_identity_author);
        } else {
            identityView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置状态更新时间
     *
     * @param updateTime 状态更新时间
     */
    public void setUpdateTime(long updateTime) {
        // The helper turns the raw timestamp into display text.
        updateTimeView.setText(CommentHelper.formatTime(context, updateTime));
    }
}
