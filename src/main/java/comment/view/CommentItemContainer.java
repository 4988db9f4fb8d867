/*
 * Shows one comment row: a CommentItemView on top and, directly under it, a centered TextView that
 * holds a reply-count line. Nearly every public setter forwards unchanged to the inner comment
 * view. setReplyLandLordText fills the count line and its background. onMeasure stacks the two
 * children at the container's full width and caches their sizes and rects for onLayout. The cache
 * is built only while measuredWidth or measuredHeight is still zero, so setters that change size
 * must run before the first measure.
 */
package comment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sysato.comic.comment.R;

import java.util.List;

import model.CommentModel;
import view.BaseCompoundView;

public class CommentItemContainer extends BaseCompoundView {

    private CommentItemView commentView;
    private TextView landLordText;

    /**
     * Child positions filled in by onMeasure and read by onLayout; initRects only creates them
     * empty.
     */
    private Rect commentRect;
    private Rect landLordTextRect;

    /**
     * Cached results of the first measure pass, reapplied to the children on every later onMeasure
     * call.
     */
    private int commentWidth;
    private int commentHeight;
    private int landLordTextHeight;
    private int containerWidth;

    public CommentItemContainer(Context context) {
        this(context, null);
    }

    public CommentItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White shows in the 2 extra pixels onMeasure adds below both children.
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void initSpacing(Context context) {}

    @Override
    public void initRects(Context context) {
        commentRect = new Rect();
        landLordTextRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {}

    @Override
    public void initViews(Context context) {
        commentView = new CommentItemView(context);
        addView(commentView);

        landLordText = new TextView(context);
        landLordText.setGravity(Gravity.CENTER);
        landLordText.setBackgroundColor(context.getResources().getColor(com.bravovio.comic.base.res.R.color.item_background));
        landLordText.setTextColor(context.getResources().getColor(com.bravovio.comic.base.res.R.color.secondary_text));
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX rather than the
        // default sp.
        landLordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.land_lord_text_size));
        addView(landLordText);
    }

    public View getOptionView() {
        return commentView.getOptionView();
    }

    public void setAvatarFrame(String url) {
        commentView.setAvatarFrame(url);
    }

    public void setAvatar(String url) {
        commentView.setAvatar(url);
    }

    public void setReplyTag(Object object, int position) {
        commentView.setReplyTag(object, position);
    }

    public void setAvatarClickListener(OnClickListener l, int position) {
        commentView.setAvatarClickListener(l, position);
    }

    /**
     * The flag reaches replyList.bindReplies as its position argument.
     */
    public void setReplies(CommentModel.ReplyModel[] replies, int flag){
        commentView.setReplies(replies, flag);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes to the rect stored by onMeasure; the l, t, r, b bounds passed in are not
        // read.
        layoutChild(commentView, commentRect);
        layoutChild(landLordText, landLordTextRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and rects are worked out only while measuredWidth or measuredHeight is zero; later
        // passes reuse them, so a count line set after the first measure keeps the height chosen
        // then.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            measureWrapped(landLordText);
            containerWidth = measuredWidth;
            // The line's height comes from one of two dimens, chosen by whether its text is empty
            // at this point, not from the text's measured height.
            if(!TextUtils.isEmpty(landLordText.getText().toString())){
                landLordTextHeight = (int)context.getResources().getDimension(R.dimen.land_lord_text_height);
            }else{
                landLordTextHeight = (int)context.getResources().getDimension(R.dimen.land_lord_text_empty_height);
            }

            // The comment view gets the full width exactly and any height it wants; its measured
            // size fixes the top rect.
            commentView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            commentWidth = commentView.getMeasuredWidth();
            commentHeight = commentView.getMeasuredHeight();
            commentRect.left = 0;
            commentRect.right = commentRect.left + commentWidth;
            commentRect.top = 0;
            commentRect.bottom = commentRect.top + commentHeight;

            landLordTextRect.left = 0;
            landLordTextRect.right = landLordTextRect.left + containerWidth;
            // The count line starts where the comment ends and spans the whole container width.
            landLordTextRect.top = commentRect.bottom;
            landLordTextRect.bottom = landLordTextRect.top + landLordTextHeight;

            // With commentHeight 300 and landLordTextHeight 40 the height is 342: comment at
            // 0..300, count line at 300..340, and 2 uncovered pixels at the bottom.
            measuredHeight = commentHeight + 2 + landLordTextHeight;
        }

        // Runs on every pass, so the children are measured to the cached sizes even when the block
        // above is skipped.
        measureChildSize(landLordText, containerWidth, landLordTextHeight);
        measureChildSize(commentView, commentWidth, commentHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCommentItemReplyClickListener(OnClickListener l) {
        commentView.setCommentItemReplyClickListener(l);
    }

    public void setCommentReplyStretch(boolean isStretch) {
        commentView.setReplyStretch(isStretch);
    }

    public void setContent(String text) {
        commentView.setContent(text);
    }

    public void setIsLike(int isLike) {
        commentView.setIsLike(isLike);
    }

    /**
     * Only stores the flag on the inner view, which reads it during its own first measure to keep
     * or drop the reply list.
     */
    public void setLandLord(boolean landLord) {
        commentView.setLandLord(landLord);
    }

    public void setLevel(int levelInt) {
        commentView.setLevel(levelInt);
    }

    public void setLikeClickListener(OnClickListener l) {
        commentView.setLikeListener(l);
    }

    public void setLikeCount(int count) {
        commentView.setLikeCount(count);
    }

    public void setLikeTag(int position) {
        commentView.setLikeTag(position);
    }

    public void setMedals(List<String> medals) {
        commentView.setMedals(medals);
    }

    public void setMoreClickListener(OnClickListener l) {
        commentView.setMoreClickListener(l);
    }

    public void setMorePosition(int position) {
        commentView.setMorePosition(position);
    }

    public void setNickName(String nickName) {
        commentView.setNickName(nickName);
    }

    public void setOptionClickListener(OnClickListener l) {
        commentView.setOptionClickListener(l);
    }

    public void setOptionItem(CommentModel.OptionItem item) {
        commentView.setOptionItem(item);
    }

    public void setOptionItemPosition(int position) {
        commentView.setOptionItemPosition(position);
    }

    public void setOptionItemUserId(int userId) {
        commentView.setOptionItemUserId(userId);
    }

    public void setOptionVisibility(boolean visible) {
        commentView.setOptionVisibility(visible);
    }

    public void setReplyItemClickListener(OnClickListener l) {
        commentView.setReplyItemListener(l);
    }

    /**
     * A count above zero shows the formatted count on the highlight background; zero or less
     * clears the text and restores the item background, so a first measure then picks the
     * empty-height dimen.
     */
    public void setReplyLandLordText(int childCount) {
        if(childCount > 0){
            landLordText.setText(commentView.getResources().getString(com.bravovio.comic.base.res.R.string.land_lord_reply_count, childCount));
            landLordText.setBackgroundColor(getContext().getResources().getColor(R.color.land_lord_background));
        }else{
            landLordText.setText(null);
            landLordText.setBackgroundColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.item_background));
        }
    }

    public void setReportClickListener(OnClickListener l) {
        commentView.setReportClickListener(l);
    }

    public void setReportTag(CommentModel.OptionItem item) {
        commentView.setReportTag(item);
    }

    public void setRole(int role) {
        commentView.setRole(role);
    }

    public void setUpdateTime(long updateTime) {
        commentView.setUpdateTime(updateTime);
    }

}
