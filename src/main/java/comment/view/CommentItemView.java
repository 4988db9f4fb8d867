/*
 * Builds one comment's card from the comment_item layout: avatar with frame, optional role icon,
 * nickname, level, up to three medals, an option button, the text, a footer of time, like, reply
 * and report, and a nested reply list. Setters fill the children and set tags and listeners that
 * click handlers read back. onMeasure positions every child by hand on its first pass, when
 * measuredWidth or measuredHeight is zero, and caches the sizes and rects. onLayout only applies
 * those rects. Visibility of the role icon and first medal, and the landLord flag, are read only
 * on that first pass, so the matching setters must run before it.
 */
package comment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.comment.R;
import com.sysato.comic.layouts.comment.CommentReplyItemView;

import java.util.List;

import model.CommentModel;
import app.comic.util2.DraweeStyleUtils;
import app.comic.util2.NumberFormatter;
import app.comic.util2.TimeFormatUtils;
import view.BaseCompoundView;

public class CommentItemView extends BaseCompoundView {

    /**
     * Spacing in pixels loaded in initSpacing; topPadding, contentTopGap and footerSpacing all
     * read the same item_spacing dimen.
     */
    private int leftPadding;
    private int topPadding;
    private int bottomPadding;

    private int replyGap;
    private int avatarGap;
    private int nickNameGap;
    private int buttonGap;
    private int contentTopGap;
    private int footerSpacing;
    private int rightMargin;
    private int roleGap;
    /**
     * Used both as the vertical gap under the nickname and as the horizontal gap between medals.
     */
    private int verticalSpacing;

    private SimpleDraweeView avatarFrame;
    private SimpleDraweeView avatar;
    private ImageView optionButton;
    private ImageView roleIcon;

    private SimpleDraweeView firstMedal;
    private SimpleDraweeView secondMedal;
    private SimpleDraweeView thirdMedal;

    private TextView nickName;
    private TextView level;
    private TextView updateTime;
    private TextView content;
    private TextView likeButton;
    private TextView replyButton;
    private ImageView reportButton;
    private CommentReplyItemView replyList;

    /**
     * Rects computed once by onMeasure and applied unchanged by onLayout.
     */
    private Rect avatarFrameRect;
    private Rect avatarRect;
    private Rect roleRect;
    private Rect nickNameRect;
    private Rect levelRect;
    private Rect optionRect;
    private Rect updateTimeRect;
    private Rect contentRect;
    private Rect likeRect;
    private Rect replyRect;
    private Rect replyListRect;
    private Rect reportRect;

    private Rect firstMedalRect;
    private Rect secondMedalRect;
    private Rect thirdMedalRect;

    /**
     * Sizes cached with the rects; every measure pass reapplies them through measureChildSize.
     */
    private int avatarFrameWidth;
    private int avatarFrameHeight;
    private int avatarWidth;
    private int avatarHeight;
    private int roleWidth;
    private int roleHeight;
    private int medalWidth;
    private int medalHeight;
    private int nickNameWidth;
    private int nickNameHeight;
    private int levelWidth;
    private int levelHeight;
    private int optionWidth;
    private int optionHeight;
    private int updateTimeWidth;
    private int updateTimeHeight;
    private int contentWidth;
    private int contentHeight;
    private int likeWidth;
    private int likeHeight;
    private int reportWidth;
    private int reportHeight;
    private int replyButtonWidth;
    private int replyButtonHeight;
    private int replyListWidth;
    private int replyListHeight;

    /**
     * When true, the reply list is sized and placed at zero; read only during the first measure.
     */
    private boolean landLord;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(com.bravovio.comic.base.res.R.color.item_background);
    }

    @Override
    public void initSpacing(Context context) {
        final Resources resources = context.getResources();

        // The int cast drops any fractional pixel from each dimension.
        leftPadding = (int)resources.getDimension(com.sysato.comic.base.ui.R.dimen.left_padding);
        replyGap = (int)resources.getDimension(R.dimen.reply_gap);
        roleGap = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.role_icon_gap);
        verticalSpacing = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.medal_spacing);
        avatarGap = (int)resources.getDimension(com.sysato.comic.base.ui.R.dimen.avatar_gap);
        topPadding = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.item_spacing);
        nickNameGap = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.level_gap);
        rightMargin = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.right_margin);
        buttonGap = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.button_gap);
        contentTopGap = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.item_spacing);
        bottomPadding = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.bottom_padding);
        footerSpacing = (int)resources.getDimension(com.bravovio.comic.base.res.R.dimen.item_spacing);
    }

    @Override
    public void initRects(Context context) {
        avatarFrameRect = new Rect();
        avatarRect = new Rect();
        optionRect = new Rect();
        nickNameRect = new Rect();
        levelRect = new Rect();
        updateTimeRect = new Rect();
        contentRect = new Rect();
        likeRect = new Rect();
        replyRect = new Rect();
        replyListRect = new Rect();
        reportRect = new Rect();
        firstMedalRect = new Rect();
        secondMedalRect = new Rect();
        thirdMedalRect = new Rect();
        roleRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        // Requested report icon size; onMeasure overwrites both fields with the size the button
        // measures to.
        reportWidth = (int)getResources().getDimension(com.sysato.comic.base.ui.R.dimen.report_icon_size);
        reportHeight = (int)getResources().getDimension(com.sysato.comic.base.ui.R.dimen.report_icon_size);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches comment_item's children directly here, so
        // every id looked up below must exist in that layout.
        inflater.inflate(R.layout.comment_item, this);

        avatarFrame = (SimpleDraweeView)findViewById(R.id.avatar_frame);
        avatar = (SimpleDraweeView)findViewById(R.id.avatar);
        optionButton = (ImageView)findViewById(R.id.option_button);
        roleIcon = (ImageView)findViewById(R.id.role_icon);
        firstMedal = (SimpleDraweeView)findViewById(R.id.medal_first);
        secondMedal = (SimpleDraweeView)findViewById(R.id.medal_second);
        thirdMedal = (SimpleDraweeView)findViewById(R.id.medal_third);

        nickName = (TextView)findViewById(R.id.nick_name);
        level = (TextView)findViewById(R.id.level);
        updateTime = (TextView)findViewById(R.id.update_time);
        content = (TextView)findViewById(R.id.content);
        likeButton = (TextView)findViewById(R.id.like_button);
        replyButton = (TextView)findViewById(R.id.reply_button);
        reportButton = (ImageView)findViewById(R.id.report_button);
        replyList = (CommentReplyItemView)findViewById(R.id.reply_list);

        // The avatar gets the rounded style here; the frame and medals are not styled here.
        DraweeStyleUtils.applyRoundedImageStyle(avatar);
    }

    public View getOptionView() {
        return optionButton;
    }

    public void setAvatarFrame(String url) {
        // Empty or null hides the frame with INVISIBLE; its rect is still computed and applied
        // from the cached size.
        if (TextUtils.isEmpty(url)) {
            avatarFrame.setVisibility(View.INVISIBLE);
        } else {
            avatarFrame.setVisibility(View.VISIBLE);
            avatarFrame.setImageURI(url);
        }
    }

    public void setAvatar(String url) {
        // Empty or null falls back to the bundled default avatar drawable.
        if (TextUtils.isEmpty(url)) {
            avatar.setImageResource(com.sysato.comic.base.ui.R.drawable.default_avatar);
        } else {
            avatar.setImageURI(url);
        }
    }

    public void setReplyTag(Object object, int position) {
        // Two keyed tags let the reply click listener read both the item and its list position
        // from the clicked button.
        replyButton.setTag(R.id.reply_item_tag, object);
        replyButton.setTag(R.id.reply_position_tag, position);
    }

    public void setAvatarClickListener(OnClickListener l, int position) {
        // The position goes in the plain tag so the shared listener can tell which row's avatar
        // was tapped.
        avatar.setTag(position);
        avatar.setOnClickListener(l);
    }

    public void setReplies(CommentModel.ReplyModel[] replies, int position) {
        replyList.bindReplies(replies, position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child gets the rect stored by onMeasure, including hidden ones, whose rects can be
        // empty; the passed bounds are not read.
        layoutChild(avatarFrame, avatarFrameRect);
        layoutChild(avatar, avatarRect);
        layoutChild(nickName, nickNameRect);
        layoutChild(level, levelRect);
        layoutChild(updateTime, updateTimeRect);
        layoutChild(optionButton, optionRect);
        layoutChild(content, contentRect);
        layoutChild(likeButton, likeRect);
        layoutChild(replyButton, replyRect);
        layoutChild(reportButton, reportRect);
        layoutChild(replyList, replyListRect);
        layoutChild(roleIcon, roleRect);
        layoutChild(firstMedal, firstMedalRect);
        layoutChild(secondMedal, secondMedalRect);
        layoutChild(thirdMedal, thirdMedalRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sizes and child rects are computed only once and reused afterwards
        if (measuredWidth == 0 || measuredHeight == 0) {
            // Only the spec's size is used, whatever its mode.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            avatarFrameWidth = avatarFrameHeight = (int) getResources().getDimension(R.dimen.avatar_frame_size);
            avatarWidth = (int) getResources().getDimension(R.dimen.avatar_size);
            avatarHeight = (int) getResources().getDimension(R.dimen.avatar_size);
            // A hidden role icon gets zero size, so roleRect collapses to a point where the
            // nickname starts.
            if(roleIcon.getVisibility() == View.VISIBLE){
                roleWidth = (int)getResources().getDimension(R.dimen.role_icon_width);
                roleHeight = (int)getResources().getDimension(R.dimen.role_icon_height);
            } else {
                roleWidth = 0;
                roleHeight = 0;
            }
            medalWidth = (int)getResources().getDimension(R.dimen.medal_width);
            medalHeight = (int)getResources().getDimension(R.dimen.medal_height);

            measureWrapped(nickName);
            nickNameWidth = nickName.getMeasuredWidth();
            nickNameHeight = nickName.getMeasuredHeight();

            measureWrapped(level);
            levelWidth = level.getMeasuredWidth();
            levelHeight = level.getMeasuredHeight();

            measureWrapped(updateTime);
            updateTimeWidth = updateTime.getMeasuredWidth();
            updateTimeHeight = updateTime.getMeasuredHeight();

            measureWrapped(optionButton);
            optionWidth = optionButton.getMeasuredWidth();
            optionHeight = optionButton.getMeasuredHeight();

            // Width left after the left padding, frame, reply gap and right margin: 1080 - 30 -
            // 120 - 20 - 30 = 880.
            contentWidth = measuredWidth - leftPadding - avatarFrameWidth - replyGap - rightMargin;
            // Exact width and unspecified height let the text wrap to as many lines as it needs.
            content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = content.getMeasuredHeight();

            measureWrapped(likeButton);
            likeWidth = likeButton.getMeasuredWidth();
            likeHeight = likeButton.getMeasuredHeight();

            // The report button is measured at the requested icon size, then both fields take what
            // it actually measured.
            measureChildSize(reportButton, reportWidth, reportHeight);
            reportWidth = reportButton.getMeasuredWidth();
            reportHeight = reportButton.getMeasuredHeight();

            measureWrapped(replyButton);
            replyButtonWidth = replyButton.getMeasuredWidth();
            replyButtonHeight = replyButton.getMeasuredHeight();
            // The reply list is measured at the content width only for non-landLord items;
            // otherwise it takes no space.
            if(!landLord){
                replyList.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                replyListWidth = replyList.getMeasuredWidth();
                replyListHeight = replyList.getMeasuredHeight();
            } else {
                replyListWidth = 0;
                replyListHeight = 0;
            }

            // Both paddings count twice: topPadding 20, frame 120, contentTopGap 20, content 100,
            // bottomPadding 15, like 40, no replies give 40 + 120 + 20 + 100 + 30 + 40 = 350.
            measuredHeight = (topPadding << 1) + avatarFrameHeight + contentTopGap + contentHeight + (bottomPadding << 1) + likeHeight +replyListHeight;

            avatarFrameRect.left = leftPadding;
            avatarFrameRect.right = leftPadding + avatarFrameWidth;
            avatarFrameRect.top = topPadding;
            avatarFrameRect.bottom = topPadding + avatarFrameHeight;

            // The avatar is centered in the frame: frame 30..150 and avatar 100 give left (30 +
            // 150 - 100) / 2 = 40 and right 140; top and bottom follow the same way.
            avatarRect.left = (avatarFrameRect.left + avatarFrameRect.right - avatarWidth) / 2;
            avatarRect.right = avatarRect.left + avatarWidth;
            avatarRect.top = (avatarFrameRect.top + avatarFrameRect.bottom - avatarHeight) / 2;
            avatarRect.bottom = avatarRect.top + avatarHeight;

            // Starts one avatarGap right of the frame and is centered vertically on it; width and
            // height are zero when hidden.
            roleRect.left = avatarFrameRect.right + avatarGap;
            roleRect.right = roleRect.left + roleWidth;
            roleRect.top = avatarFrameRect.top + (avatarFrameHeight - roleHeight) / 2;
            roleRect.bottom = roleRect.top + roleHeight;

            // roleGap is added only when the icon shows, so without a role the nickname starts at
            // frame.right + avatarGap.
            if(roleIcon.getVisibility() == View.VISIBLE){
                nickNameRect.left = roleRect.right + roleGap;
            }else{
                nickNameRect.left = roleRect.right;
            }
            nickNameRect.right = nickNameRect.left + nickNameWidth;

            // With a first medal visible the nickname sits at the frame's top to leave room for
            // the medal row below; otherwise it is centered on the frame.
            if(firstMedal.getVisibility() == VISIBLE){
                nickNameRect.top = avatarFrameRect.top ;
            }else{
                nickNameRect.top = (avatarFrameRect.top + avatarFrameRect.bottom - nickNameHeight) / 2;
            }
            nickNameRect.bottom = nickNameRect.top + nickNameHeight;

            // Medals share one row under the nickname, each verticalSpacing right of the last:
            // start 170, width 40, spacing 8 give 170..210, 218..258 and 266..306.
            firstMedalRect.left = avatarFrameRect.right + avatarGap;
            firstMedalRect.right = firstMedalRect.left + medalWidth;
            firstMedalRect.top = nickNameRect.bottom + verticalSpacing;
            firstMedalRect.bottom = firstMedalRect.top + medalHeight;

            secondMedalRect.left = firstMedalRect.right + verticalSpacing;
            secondMedalRect.right = secondMedalRect.left + medalWidth;
            secondMedalRect.top = nickNameRect.bottom + verticalSpacing;
            secondMedalRect.bottom = secondMedalRect.top + medalHeight;

            thirdMedalRect.left = secondMedalRect.right + verticalSpacing;
            thirdMedalRect.right = thirdMedalRect.left + medalWidth;
            thirdMedalRect.top = nickNameRect.bottom + verticalSpacing;
            thirdMedalRect.bottom = thirdMedalRect.top + medalHeight;

            levelRect.left = nickNameRect.right + nickNameGap;
            levelRect.right = levelRect.left + levelWidth;
            // Centers the level on the nickname: nickname 20..70 (height 50) and level height 30
            // give bottom 70 - 10 = 60 and top 30.
            levelRect.bottom = nickNameRect.bottom - (nickNameHeight - levelHeight) / 2;
            levelRect.top = levelRect.bottom - levelHeight;

            // Pinned to the top right, rightMargin in from the measured width.
            optionRect.right = measuredWidth - rightMargin;
            optionRect.left = optionRect.right - optionWidth;
            optionRect.top = topPadding;
            optionRect.bottom = optionRect.top + optionHeight;

            // Content starts at frame.right + avatarGap, aligned with the role icon and medals,
            // and sits contentTopGap below the frame.
            contentRect.left = avatarFrameRect.right + avatarGap;
            contentRect.right = contentRect.left + contentWidth;
            contentRect.top = avatarFrameRect.bottom + contentTopGap;
            contentRect.bottom = contentRect.top + contentHeight;

            if(!landLord){
                replyListRect.left = avatarFrameRect.right + avatarGap;
                replyListRect.right = replyListRect.left + replyListWidth;
                // The reply list sits topPadding below the content and shares its left edge.
                replyListRect.top = contentRect.bottom + topPadding;
                replyListRect.bottom = replyListRect.top + replyListHeight;
            } else {
                // A zero rect keeps the reply list out of the layout for landLord items.
                replyListRect.top = 0;
                replyListRect.left = 0;
                replyListRect.right = 0;
                replyListRect.bottom = 0;
            }

            // The footer is anchored from the bottom right: the report icon ends rightMargin
            // inside the content's right edge and bottomPadding above the view's bottom.
            reportRect.right = contentRect.right - rightMargin;
            reportRect.left = reportRect.right - reportWidth;
            reportRect.bottom = measuredHeight - bottomPadding;
            reportRect.top = reportRect.bottom - reportHeight;

            // Reply sits half a rightMargin left of the report icon and is centered on its height:
            // report 300..340 and reply height 30 give top 305.
            replyRect.right = reportRect.left - rightMargin / 2;
            replyRect.left = replyRect.right - replyButtonWidth;
            replyRect.top = reportRect.top + (reportHeight - replyButtonHeight) / 2;
            replyRect.bottom = replyRect.top + replyButtonHeight;

            // Like sits buttonGap left of reply, with their bottoms aligned.
            likeRect.right = replyRect.left - buttonGap;
            likeRect.left = likeRect.right - likeWidth;
            likeRect.bottom = replyRect.bottom;
            likeRect.top = likeRect.bottom - likeHeight;

            // Update time shares the content's left edge and is centered on the reply button's
            // vertical midpoint.
            updateTimeRect.left = contentRect.left;
            updateTimeRect.right = updateTimeRect.left + updateTimeWidth;
            updateTimeRect.top = (((replyRect.bottom + replyRect.top) - updateTimeHeight) / 2);
            updateTimeRect.bottom = updateTimeRect.top + updateTimeHeight;

        }

        // Runs on every pass so the children are measured to the cached sizes even when the block
        // above is skipped.
        measureChildSize(avatarFrame, avatarFrameWidth, avatarFrameHeight);
        measureChildSize(avatar, avatarWidth, avatarHeight);
        measureChildSize(nickName, nickNameWidth, nickNameHeight);
        measureChildSize(level, levelWidth, levelHeight);
        measureChildSize(updateTime, updateTimeWidth, updateTimeHeight);
        measureChildSize(optionButton, optionWidth, optionHeight);
        measureChildSize(content, contentWidth, contentHeight);
        measureChildSize(likeButton, likeWidth, likeHeight);
        measureChildSize(replyButton, replyButtonWidth, replyButtonHeight);
        measureChildSize(reportButton, reportWidth, reportHeight);
        measureChildSize(replyList, replyListWidth, replyListHeight);
        measureChildSize(roleIcon, roleWidth, roleHeight);
        measureChildSize(firstMedal, medalWidth, medalHeight);
        measureChildSize(secondMedal, medalWidth, medalHeight);
        measureChildSize(thirdMedal, medalWidth, medalHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCommentItemReplyClickListener(OnClickListener l) {
        replyButton.setOnClickListener(l);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setIsLike(int isLike) {
        // 0 means not liked; any other value shows the selected icon and color.
        if(isLike == 0){
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.ic_like_normal), null, null, null);
            likeButton.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.secondary_text));
        }else{
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_like_selected), null, null, null);
            likeButton.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.like_selected_text));
        }
    }

    public void setLandLord(boolean landLord) {
        this.landLord = landLord;
    }

    public void setLevel(int levelInt) {
        level.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.level_format, levelInt));
        // Levels 5 and above get the high-level text color.
        if(levelInt >= 5){
            level.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.level_high_text));
        }else{
            level.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.level_normal_text));
        }
    }

    public void setLikeCount(int count) {
        // Zero or a negative count leaves the text empty, so only the icon shows.
        if (count > 0) {
            likeButton.setText(NumberFormatter.formatCount(context, count));
        } else {
            likeButton.setText("");
        }
    }

    public void setLikeListener(OnClickListener l) {
        likeButton.setOnClickListener(l);
    }

    public void setLikeTag(int position) {
        likeButton.setTag(position);
    }

    public void setMedals(List<String> medals) {
        // Null or empty hides all three medals; beyond three, only the first three URLs are shown.
        if(medals == null || medals.size() <= 0){
            firstMedal.setVisibility(GONE);
            secondMedal.setVisibility(GONE);
            thirdMedal.setVisibility(GONE);
        }else{
            if(medals.size() == 1){
                firstMedal.setVisibility(VISIBLE);
                firstMedal.setImageURI(medals.get(0));
                secondMedal.setVisibility(GONE);
                thirdMedal.setVisibility(GONE);
            }else if(medals.size() == 2){
                firstMedal.setVisibility(VISIBLE);
                firstMedal.setImageURI(medals.get(0));
                secondMedal.setVisibility(VISIBLE);
                secondMedal.setImageURI(medals.get(1));
                thirdMedal.setVisibility(GONE);
            }else{
                firstMedal.setVisibility(VISIBLE);
                firstMedal.setImageURI(medals.get(0));
                secondMedal.setVisibility(VISIBLE);
                secondMedal.setImageURI(medals.get(1));
                thirdMedal.setVisibility(VISIBLE);
                thirdMedal.setImageURI(medals.get(2));
            }
        }
    }

    public void setMoreClickListener(OnClickListener l) {
        replyList.setMoreClickListener(l);
    }

    public void setMorePosition(int position) {
        replyList.setMorePosition(position);
    }

    public void setNickName(String nickName) {
        this.nickName.setText(nickName);
    }

    public void setOptionClickListener(OnClickListener l) {
        optionButton.setOnClickListener(l);
    }

    public void setOptionItem(CommentModel.OptionItem item) {
        optionButton.setTag(R.id.option_item_tag, item);
    }

    public void setOptionItemPosition(int position) {
        optionButton.setTag(R.id.option_position_tag, position);
    }

    // The option view's id carries the user id
    public void setOptionItemUserId(int userId) {
        // Replacing the id means findViewById with R.id.option_button on this view matches only
        // when userId happens to equal that id.
        optionButton.setId(userId);
    }

    public void setOptionVisibility(boolean visible) {
        // INVISIBLE keeps the button's cached size and rect rather than collapsing them.
        optionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setReplyItemListener(OnClickListener l) {
        replyList.setReplyItemClickListener(l);
    }

    public void setReplyStretch(boolean isStretch) {
        replyList.setStretch(isStretch);
    }

    public void setReportClickListener(OnClickListener l) {
        reportButton.setOnClickListener(l);
    }

    public void setReportTag(CommentModel.OptionItem item) {
        reportButton.setTag(item);
    }

    public void setRole(int role) {
        // Roles 1 to 3 show their icons; any other value hides the icon with GONE, which the first
        // measure turns into zero size and no roleGap.
        if(role == 1){
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(com.sysato.comic.base.ui.R.drawable.ic_role_type_1);
        }else if(role == 2){
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(com.sysato.comic.base.ui.R.drawable.ic_role_type_2);
        }else if(role == 3){
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(com.sysato.comic.base.ui.R.drawable.ic_role_type_3);
        }else{
            roleIcon.setVisibility(View.GONE);
        }
    }

    public void setUpdateTime(long updateTimeValue) {
        updateTime.setText(TimeFormatUtils.formatRelativeTime(context, updateTimeValue));
    }

}
