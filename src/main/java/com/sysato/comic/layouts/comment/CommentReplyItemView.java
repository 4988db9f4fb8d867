/*
 * Shows a comment's replies as a vertical stack of full-width TextViews, each built from a format
 * string with the reply author's name coloured. bindReplies fills a reusable pool of reply views,
 * tags each with its reply model and the item position, and sets a "more" label when there are
 * over three replies. onMeasure measures every pooled view at the exact width, caches the widths
 * and heights, and chains rects down from verticalGap. Collapsed mode shows the first three
 * replies followed by a divider and a centred more label, while stretched mode stacks every reply.
 * onLayout places the children in those rects, and the cached sizes are reused until the width
 * changes or clearReplies zeroes measuredHeight.
 */
package com.sysato.comic.layouts.comment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.comment.R;

import java.util.ArrayList;
import java.util.Iterator;

import model.CommentModel;
import view.BaseCompoundView;

public class CommentReplyItemView extends BaseCompoundView {
    /**
     * Pool of reply views that only grows; rects are rebuilt on each bind, and widths and heights
     * on each full measure pass, one entry per pooled view in pool order.
     */
    private ArrayList replyViews = new ArrayList();
    private ArrayList replyWidths = new ArrayList();
    private ArrayList replyHeights = new ArrayList();
    private ArrayList replyRects = new ArrayList();
    private Rect moreLabelRect;
    private ImageView divider;
    private Rect dividerRect;
    private TextView moreLabel;
    /**
     * True stacks every reply; false shows at most three, then the divider and the more label.
     */
    private boolean stretched = false;
    private int contentWidth;
    private int moreLabelWidth;
    private int moreLabelHeight;
    private int dividerHeight;
    private int verticalGap;
    private int horizontalPadding;
    private int verticalPadding;
    private int replyTextSize;

    public CommentReplyItemView(Context context, AttributeSet set) {
        super(context, set);
        setBackgroundResource(R.color.reply_list_background);
    }

    /**
     * Places the reply at x 0 using its cached width and height, with the caller passing the
     * previous bottom as top so that rects chain downward.
     */
    private void positionRect(Rect rect, int position, int top) {
        rect.left = 0;
        rect.right = (int) replyWidths.get(position);
        rect.top = top;
        rect.bottom = top + (int) replyHeights.get(position);
    }

    private SpannableString buildReplyText(String replyUserName, String repliedUserName, String replyContent) {
        // Empty names are replaced so that both format arguments are present.
        if (TextUtils.isEmpty(replyUserName)) {
            replyUserName = "unknown";
        }
        if (TextUtils.isEmpty(repliedUserName)) {
            repliedUserName = "unknown";
        }
        int realNameLength = replyUserName.length();
        SpannableString spannable = new SpannableString(context.getResources().getString(com.bravovio.comic.base.res.R.string.comment_reply_text, replyUserName, repliedUserName, replyContent));
        // Colours the first realNameLength characters, the length of the reply author's name, so a
        // name of "Ann" colours characters 0 to 3 of the formatted text.
        spannable.setSpan(new ForegroundColorSpan(
                getResources().getColor(com.bravovio.comic.base.res.R.color.k)),
                0, realNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Zeroes the divider and the label so they are measured and laid out with no size whenever
     * they are not shown.
     */
    private void resetRects() {
        moreLabelWidth = 0;
        moreLabelHeight = 0;
        moreLabelRect.left = 0;
        moreLabelRect.right = 0;
        moreLabelRect.top = 0;
        moreLabelRect.bottom = 0;
        contentWidth = 0;
        dividerHeight = 0;
        dividerRect.left = 0;
        dividerRect.right = 0;
        dividerRect.top = 0;
        dividerRect.bottom = 0;
    }

    /**
     * Pooled views keep their place in the layout and only lose their text; zeroing measuredHeight
     * forces the next onMeasure into a full pass.
     */
    private void clearReplies() {
        if (replyViews.size() > 0) {
            Iterator it = replyViews.iterator();
            while (it.hasNext()) {
                ((TextView) it.next()).setText("");
            }
        }
        replyWidths.clear();
        replyHeights.clear();
        replyRects.clear();
        measuredHeight = 0;
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        verticalGap = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.l);
        horizontalPadding = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.reply_horizontal_padding);
        verticalPadding = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.l);
    }

    @Override
    public void initRects(Context context) {
        dividerRect = new Rect();
        moreLabelRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        replyTextSize = (int) getResources().getDimension(R.dimen.i);
    }

    @Override
    public void initViews(Context context) {
        moreLabel = new TextView(context);
        addView(moreLabel);
        divider = new ImageView(context);
        divider.setBackgroundColor(context.getResources().getColor(com.bravovio.comic.base.res.R.color.reply_divider));
        addView(divider);
    }

    /**
     * The tag argument is stored on every reply view next to its reply model, so a click listener
     * can tell which item and which reply was tapped.
     */
    public void bindReplies(CommentModel.ReplyModel[] replies, int tag) {
        clearReplies();
        if (replies != null && replies.length > 0) {
            // New views are only created when the pool is too small, so binding 5 replies after 2
            // adds 3 views.
            if (replies.length > replyViews.size()) {
                int newViewCount = replies.length - replyViews.size();
                for (int i = 0; i < newViewCount; i++) {
                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyTextSize);
                    textView.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.n));
                    textView.setBackgroundResource(R.drawable.a);
                    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    replyViews.add(textView);
                    addView(textView);
                }
            }
            // One empty Rect per reply; each stays zero until onMeasure positions it.
            for (CommentModel.ReplyModel rect : replies) {
                replyRects.add(new Rect());
            }
            for (int i = 0; i < replies.length; i++) {
                ((TextView) replyViews.get(i)).setTag(R.id.reply_item_tag, replies[i]);
                ((TextView) replyViews.get(i)).setTag(R.id.reply_position_tag, tag);
                ((TextView) replyViews.get(i)).setText(
                        buildReplyText(replies[i].nickname, replies[i].targetNickname, replies[i].content));
            }
            // Counts only the hidden replies: 5 replies give 5 - 3 = 2.
            if (replies.length > 3) {
                moreLabel.setText(
                        context.getResources().getString(com.bravovio.comic.base.res.R.string.comment_more_replies, replies.length - 3));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (replyRects.size() > 0) {
            // The pool can hold more views than there are rects, and spare views are not laid out
            // here.
            int realReplyCount = Math.min(replyViews.size(), replyRects.size());
            for (int i = 0; i < realReplyCount; i++) {
                layoutChild((View) replyViews.get(i), (Rect) replyRects.get(i));
            }
            // The divider and the label are only laid out when there are more than three replies.
            if (replyRects.size() > 3) {
                layoutChild(divider, dividerRect);
                layoutChild(moreLabel, moreLabelRect);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (replyRects.size() > 0) {
            // A full pass runs while a cached size is zero or the width changes. Otherwise the
            // cached sizes are reused.
            if (this.measuredWidth == 0 || measuredHeight == 0
                    || this.measuredWidth != MeasureSpec.getSize(widthMeasureSpec)) {
                this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                replyWidths.clear();
                replyHeights.clear();
                // Every pooled view is measured, spares included, so the width and height caches
                // are pool-sized and cover every rect index.
                for (TextView view : (ArrayList<TextView>) replyViews) {
                    view.measure(MeasureSpec.makeMeasureSpec(this.measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // This local shadows the field; the field is only written after the rects are
                    // placed.
                    int measuredHeight = view.getMeasuredHeight();
                    replyWidths.add(this.measuredWidth);
                    replyHeights.add(measuredHeight);
                }
                if (replyViews.size() > 3) {
                    // The divider is inset by the padding on both sides: 1080 px wide with 30 px
                    // of padding gives 1020 px.
                    contentWidth = this.measuredWidth - (horizontalPadding << 1);
                    dividerHeight = 1;
                    measureWrapped(moreLabel);
                    moreLabelWidth = moreLabel.getMeasuredWidth();
                    moreLabelHeight = moreLabel.getMeasuredHeight();
                }
                int top = verticalGap;
                // Stretched example with a 10 px gap and reply heights of 60, 80, 60 and 40:
                // bottoms 70, 150, 210 and 250, for a total height of 260.
                if (stretched) {
                    resetRects();
                    for (int i = 0; i < replyRects.size(); i++) {
                        Rect rect = (Rect) replyRects.get(i);
                        positionRect(rect, i, top);
                        top = rect.bottom;
                    }
                    measuredHeight = ((Rect) replyRects.get(replyRects.size() - 1)).bottom + verticalGap;
                } else {
                    // Rects beyond the third keep their zero bounds from bindReplies, so those
                    // replies are laid out with no size.
                    int limit = Math.min(replyRects.size(), 3);
                    for (int i = 0; i < limit; i++) {
                        Rect rect = (Rect) replyRects.get(i);
                        positionRect(rect, i, top);
                        top = rect.bottom;
                    }
                    if (replyRects.size() > 3) {
                        dividerRect.left = horizontalPadding;
                        dividerRect.right = dividerRect.left + contentWidth;
                        // The divider sits one gap below the third reply, and the label one gap
                        // below the divider.
                        dividerRect.top = ((Rect) replyRects.get(2)).bottom + verticalGap;
                        dividerRect.bottom = dividerRect.top + dividerHeight;
                        // Centres the label: a 1080 px row and a 200 px label give left 440.
                        moreLabelRect.left = (this.measuredWidth - moreLabelWidth) >> 1;
                        moreLabelRect.right = moreLabelRect.left + moreLabelWidth;
                        moreLabelRect.top = dividerRect.bottom + verticalGap;
                        moreLabelRect.bottom = moreLabelRect.top + moreLabelHeight;
                    } else {
                        resetRects();
                    }
                    Rect lastRect;
                    if (replyRects.size() > 3) {
                        lastRect = moreLabelRect;
                    } else {
                        lastRect = (Rect) replyRects.get(replyRects.size() - 1);
                    }
                    measuredHeight = lastRect.bottom + verticalGap;
                }
            } else {
                // Sizes are already known: the cached height is reported again
            }
            // Hidden parts are measured with the zero sizes left by resetRects.
            measureChild(moreLabel, moreLabelWidth, moreLabelHeight);
            measureChild(divider, contentWidth, dividerHeight);
            for (int i = 0; i < replyRects.size(); i++) {
                measureChild((View) replyViews.get(i), (int) replyWidths.get(i), (int) replyHeights.get(i));
            }
        }
        setMeasuredDimension(this.measuredWidth, measuredHeight);
    }

    public void setMoreClickListener(OnClickListener onClickListener) {
        moreLabel.setOnClickListener(onClickListener);
    }

    public void setMorePosition(int position) {
        // The item position is stored as the label's view id, so a more-click listener can read it
        // back through getId.
        moreLabel.setId(position);
    }

    public void setReplyItemClickListener(OnClickListener onClickListener) {
        // Only views already in the pool get the listener; views that a later bindReplies adds do
        // not.
        if (replyViews != null) {
            Iterator it = replyViews.iterator();
            while (it.hasNext()) {
                ((TextView) it.next()).setOnClickListener(onClickListener);
            }
        }
    }

    public void setStretch(boolean stretch) {
        // Takes effect on the next full measure pass, which runs after bindReplies or a width
        // change.
        stretched = stretch;
    }
}
