/*
 * Stacks one CommentContentItemView above a full-width label strip that shows the landlord reply
 * count. onMeasure measures the inner row at the full width and picks the strip height: a taller
 * one when the strip has text, a minimum one when it is empty. The two are stacked top to bottom,
 * and onLayout places them at those rects. Most setters forward to the inner view or its children,
 * and refreshViews clears the cached sizes and asks for a new pass after data is bound.
 */
package com.sysato.comic.layouts.comment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sysato.comic.comment.R;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.models.comment.ApiCommentDetail;

import java.util.List;

public class CommentDetailItemView extends AbsViewGroup {

    public CommentContentItemView contentView;

    // 上部用户信息章节 rect - start
    public Rect contentRect;
    // 上部用户信息章节 rect - end

    // 内容尺寸
    public int contentWidth;
    public int contentHeight;

    /**
     * Full-width strip below the content. Its height depends on whether landLordReplyView holds
     * text.
     */
    public Rect replyIntervalRect;
    public TextView landLordReplyView;

    public int landLordReplyWidth;
    public int replyIntervalHeight;

    public CommentDetailItemView(Context context) {
        this(context, null);
    }

    public CommentDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public final void loadDimens(Context context) {
    }

    @Override
    public final void createRects() {
        contentRect = new Rect();
        replyIntervalRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
    }

    @Override
    public final void inflateViews(Context context) {
        // The content row is added first and the strip second. Both are positioned by hand in
        // onLayout.
        addView(contentView = new CommentContentItemView(context));
        landLordReplyView = new TextView(context);
        landLordReplyView.setGravity(Gravity.CENTER);
        landLordReplyView.setBackgroundColor(context.getResources().getColor(R.color.base_res_white));
        landLordReplyView.setTextColor(context.getResources().getColor(R.color.base_res_gray_text_color));
        // The size is given in pixels straight from the dimension, so the text is not scaled
        // again.
        landLordReplyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.comment_interval_text_size));
        addView(landLordReplyView);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(contentView, contentRect);
        layoutView(landLordReplyView, replyIntervalRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed on every pass, so a rebound comment or label text is reflected here; the label's
        // emptiness picks the interval height.
        {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The strip's own measured size is not used. Its final size is the full width and the
            // interval height chosen below.
            measureToZero(landLordReplyView);
            landLordReplyWidth = width;
            // setReplyLandLordText clears the text when there is no positive total, so empty text
            // selects the minimum interval height.
            if (!TextUtils.isEmpty(landLordReplyView.getText().toString())) {
                replyIntervalHeight = (int) context.getResources().getDimension(R.dimen.comment_reply_interval_height);
            } else {
                replyIntervalHeight = (int) context.getResources().getDimension(R.dimen.comment_reply_interval_min_height);
            }

            // An exact width with an unspecified height lets the inner row report its summed
            // height.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();

            contentRect.left = 0;
            contentRect.right = contentRect.left + contentWidth;
            contentRect.top = 0;
            contentRect.bottom = contentRect.top + contentHeight;

            replyIntervalRect.left = 0;
            replyIntervalRect.right = replyIntervalRect.left + landLordReplyWidth;
            // The strip starts right where the content row ends.
            replyIntervalRect.top = contentRect.bottom;
            replyIntervalRect.bottom = replyIntervalRect.top + replyIntervalHeight;

            // The total includes two extra pixels below the strip. For example, content 490 and
            // interval 40 give 532.
            height = contentHeight + replyIntervalHeight + 2;
        }

        // The strip is measured exactly to the full width and the chosen height, which overrides
        // the earlier measure.
        measureExactly(landLordReplyView, landLordReplyWidth, replyIntervalHeight);
        measureExactly(contentView, contentWidth, contentHeight);
        setMeasuredDimension(width, height);
    }

    public void setIsLike(int isLike) {
        contentView.setIsLike(isLike);
    }

    public View getOptionView() {
        return contentView.getOptionView();
    }

    /**
     * 设置回复按钮的点击监听
     *
     * @param replyClickListener 点击监听
     */
    public void setCommentItemReplyClickListener(View.OnClickListener replyClickListener) {
        contentView.setCommentItemReplyClickListener(replyClickListener);
    }

    /**
     * 设置评论内容
     *
     * @param content 评论内容
     */
    public void setContent(String content) {
        contentView.setContent(content);
    }

    /**
     * 设置是否是楼主回复
     *
     * @param isLandLord true是楼主回复
     */
    public void setLandLord(boolean isLandLord) {
        contentView.setLandLord(isLandLord);
    }

    /**
     * 设置等级
     *
     * @param level 等级
     */
    public void setLevel(int level) {
        contentView.setLevel(level);
    }

    /**
     * 设置点赞的点击监听
     *
     * @param clickListener 点击监听
     */
    public void setLikeClickListener(View.OnClickListener clickListener) {
        contentView.setLikeListener(clickListener);
    }

    /**
     * 设置点赞数目
     *
     * @param likeCount 点赞数量
     */
    public void setLikeCount(int likeCount) {
        contentView.setLikeCount(likeCount);
    }

    /**
     * 设置点赞的tag，保存该Item的位置
     *
     * @param position 该项Item位置
     */
    public void setLikeTag(int position) {
        contentView.setLikeTag(position);
    }

    public void setReplyLandLordText(int landLordReplyTotal) {
        // A positive total shows the count on the gap colour, so the next measure uses the taller
        // interval. Zero or less clears the text, sets a white background and falls back to the
        // minimum height.
        if (landLordReplyTotal > 0) {
            landLordReplyView.setText(contentView.getResources().
                    getString(R.string.base_res_cmui_all_comment_reply_total, landLordReplyTotal));
            landLordReplyView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_gap_bg_color));
        } else {
            landLordReplyView.setText(null);
            landLordReplyView.setBackgroundColor(getContext().getResources().getColor(R.color.base_res_white));
        }
    }

    /**
     * 设置评论的勋章资源
     *
     * @param medalIcons 勋章列表
     */
    public void setMedals(List<String> medalIcons) {
        contentView.setMedals(medalIcons);
    }

    /**
     * 设置更多按钮的点击监听
     *
     * @param clickListener 点击监听
     */
    public void setMoreClickListener(View.OnClickListener clickListener) {
        contentView.setMoreClickListener(clickListener);
    }

    /**
     * 设置更多监听需要保存的位置
     *
     * @param position 位置
     */
    public void setMorePosition(int position) {
        contentView.setMorePosition(position);
    }

    /**
     * 设置顶部用户名昵称
     *
     * @param name 名称
     */
    public void setNickName(String name) {
        contentView.setNickName(name);
    }

    /**
     * 设置条目操作按钮的点击事件监听
     *
     * @param clickListener 监听
     */
    public void setOptionClickListener(View.OnClickListener clickListener) {
        contentView.setOptionClickListener(clickListener);
    }

    /**
     * 设置操作项的Item
     *
     * @param item 操作Item
     */
    public void setOptionItem(ApiCommentDetail.CommentItem item) {
        contentView.setOptionItem(item);
    }

    /**
     * 设置操作项目的Position，存放在第二个TAG中
     *
     * @param position 位置
     */
    public void setOptionItemPosition(int position) {
        contentView.setOptionItemPosition(position);
    }

    /**
     * 设置当前回复操作者的用户ID
     *
     * @param userId 用户ID
     */
    public void setOptionItemUserId(int userId) {
        contentView.setOptionItemUserId(userId);
    }

    /**
     * 设置顶部操作入口是否显示
     *
     * @param isVisible 是否显示
     */
    public void setOptionVisibility(boolean isVisible) {
        contentView.setOptionVisibility(isVisible);
    }

    /**
     * 设置回复的点击回调监听
     *
     * @param clickListener 点击事件监听
     */
    public void setReplyItemClickListener(View.OnClickListener clickListener) {
        contentView.setReplyItemListener(clickListener);
    }

    /**
     * 设置回复Item的拉伸状态
     *
     * @param isStretch 是否拉伸
     */
    public void setCommentReplyStretch(boolean isStretch) {
        contentView.setReplyStretch(isStretch);
    }

    /**
     * 设置举报的点击监听
     *
     * @param clickListener 举报点击监听
     */
    public void setReportClickListener(View.OnClickListener clickListener) {
        contentView.setReportClickListener(clickListener);
    }

    /**
     * 设置举报监听时的回传数据
     *
     * @param item 举报数据
     */
    public void setReportTag(ApiCommentDetail.CommentItem item) {
        contentView.setReportTag(item);
    }

    /**
     * 设置评论发言者的身份
     *
     * @param role 身份
     */
    public void setRole(int role) {
        contentView.setRole(role);
    }

    /**
     * 设置本条状态的发布时间
     *
     * @param updateTime 发布时间
     */
    public void setUpdateTime(long updateTime) {
        contentView.setUpdateTime(updateTime);
    }

    public void setHeadImage(String url) {
        // Loads the head image by URL directly on the inner view's head field.
        contentView.headView.setImageURI(url);
    }

    /** The comment's replies under it; a reply tapped carries the row's position. */
    public void setReplyItems(ApiCommentDetail.ReplyItem[] replies, int position) {
        // Hands the replies to the inner row's reply block, together with the row position a
        // tapped reply carries.
        contentView.replyItemView.bindReplies(replies, position);
    }

    /** A VIP reader's name shows in the level-5 colour. */
    public void setIsVip(boolean isVip) {
        // Non-VIP names use gray text. This overrides any colour the name view had before.
        contentView.nickNameView.setTextColor(getResources().getColor(isVip
                ? R.color.base_ui_cmui_person_level_5 : R.color.base_res_gray_text_color));
    }

    /** The work's author wears the author badge (role 3). */
    public void setIsAuthor(boolean isAuthor) {
        // Overwrites any role set through setRole. True shows the role-3 badge, and false hides
        // the badge whatever role was set before.
        contentView.setRole(isAuthor ? 3 : 0);
    }

    /** The reply button carries the comment and its row, read by the page's reply listener. */
    public void setReplyTag(ApiCommentDetail.CommentItem item, int position) {
        // The item and its row position use two tag keys on the reply button, read back by the
        // reply listener.
        contentView.replyView.setTag(R.id.comment_reply_first_tag_index, item);
        contentView.replyView.setTag(R.id.comment_reply_second_tag_index, position);
    }

    /** Measures the row again for the data just bound (a recycled row keeps its old sizes). */
    public void refreshViews() {
        // Zeroes this view's and the inner row's size fields, then requests a layout pass. The
        // next onMeasure computes all of them again from the newly bound data.
        width = height = contentView.width = contentView.height = 0;
        requestLayout();
    }
}
