/*
 * Lays out one reward list row by hand: an avatar with a VIP badge over its bottom edge, a name
 * followed by a level label and a max badge, an update or total line under the name, and a count
 * text with an optional tier icon, plus a one-pixel divider at the bottom. Children come from an
 * inflated layout, but their positions come from Rects that onMeasure fills from the children's
 * measured sizes and from dimension resources. onLayout then places each child in its Rect. The
 * geometry is worked out once, while viewWidth or viewHeight is still zero, and reused on every
 * later pass, so the setters only change content and visibility.
 */
package com.sysato.comic.layouts.reward;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.layouts.BaseItemLayout;
import com.bravovio.image.AvatarHelper;
import com.bravovio.image.ImageLoader;

public class RewardItemView extends BaseItemLayout {

    private ImageView headView;
    private ImageView vipView;
    private ImageView maxView;
    private ImageView numberImage;
    private ImageView dividerView;

    private TextView nameView;
    private TextView levelView;
    private TextView updateView;
    private TextView numberText;

    private Rect headRect;
    private Rect vipRect;
    private Rect nameRect;
    private Rect levelRect;
    private Rect updateRect;
    private Rect maxRect;
    private Rect numberTextRect;
    private Rect numberImageRect;
    private Rect dividerRect;

    /**
     * Child sizes cached on the first measure pass and applied again on every later pass.
     */
    private int headWidth;
    private int headHeight;

    private int vipWidth;
    private int vipHeight;

    private int nameWidth;
    private int nameHeight;

    private int levelWidth;
    private int levelHeight;

    private int maxWidth;
    private int maxHeight;

    private int updateWidth;
    private int updateHeight;

    private int numberTextWidth;
    private int numberTextHeight;
    private int numberImageWidth;
    private int numberImageHeight;

    private int dividerWidth;
    private int dividerHeight;

    /**
     * Read from dimension resources in initDimens; the int cast truncates any fractional pixel.
     */
    private int landscapePadding;
    private int headRightPadding;
    private int largePadding;
    private int dividerPadding;
    private int smallPadding;

    private int maxGap;

    public RewardItemView(Context context) {
        this(context, null);
    }

    public RewardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDimens(Context context) {
        landscapePadding = (int) context.getResources().getDimension(
                R.dimen.reward_landscape_padding);
        headRightPadding = (int) context.getResources().getDimension(
                R.dimen.reward_head_right_padding_landscape);
        largePadding = (int) context.getResources().getDimension(R.dimen.padding_large);
        dividerPadding = (int) getResources().getDimension(R.dimen.reward_divide_line_padding);
        smallPadding = (int) context.getResources().getDimension(R.dimen.padding_very_small);
        // The gap before the max badge is the same as the gap between the name and the level
        // label.
        maxGap = smallPadding;
    }

    @Override
    public void initViews(Context context) {
        // findViewById searches the hierarchy inflated here, so each id must exist in
        // reward_item_view or its field stays null and onMeasure fails on it.
        LayoutInflater.from(context).inflate(R.layout.reward_item_view, this);
        headView = (ImageView) findViewById(R.id.reward_head_view);
        vipView = (ImageView) findViewById(R.id.reward_vip_view);
        maxView = (ImageView) findViewById(R.id.reward_item_max_view);
        numberImage = (ImageView) findViewById(R.id.reward_number_image_view);
        dividerView = (ImageView) findViewById(R.id.reward_divide_line_view);

        nameView = (TextView) findViewById(R.id.reward_name_view);
        levelView = (TextView) findViewById(R.id.reward_level_view);
        updateView = (TextView) findViewById(R.id.reward_update_view);
        numberText = (TextView) findViewById(R.id.reward_number_text_view);
    }

    @Override
    public void initListeners(Context context) {

    }

    @Override
    public void initRects(Context context) {
        headRect = new Rect();
        vipRect = new Rect();
        nameRect = new Rect();
        levelRect = new Rect();
        updateRect = new Rect();
        maxRect = new Rect();
        numberTextRect = new Rect();
        numberImageRect = new Rect();
        dividerRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only while viewWidth or viewHeight is zero. Later passes skip it, so text set
        // afterwards is measured at the size captured here.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The row height comes from a resource, and heightMeasureSpec is never read.
            viewHeight = (int) getResources().getDimension(R.dimen.reward_item_height);
            headWidth = (int) getResources().getDimension(R.dimen.reward_item_head_size);
            headHeight = headWidth;
            // Measuring without a size lets the child size itself; its measured size is read right
            // after and becomes the cached size.
            measureChild(nameView);
            nameWidth = nameView.getMeasuredWidth();
            nameHeight = nameView.getMeasuredHeight();
            measureChild(vipView);
            vipWidth = vipView.getMeasuredWidth();
            vipHeight = vipView.getMeasuredHeight();
            measureChild(levelView);
            levelWidth = levelView.getMeasuredWidth();
            levelHeight = levelView.getMeasuredHeight();
            // The badge is 20% taller than the name and is scaled by 129/93 for its width; for
            // example, nameHeight 40 gives maxHeight 48 and maxWidth 48*129/93 = 66 after integer
            // division.
            maxHeight = (int) (nameHeight * 1.2f);
            maxWidth = maxHeight * 129 / 93;
            measureChild(updateView);
            updateWidth = updateView.getMeasuredWidth();
            updateHeight = updateView.getMeasuredHeight();
            measureChild(numberText);
            numberTextWidth = numberText.getMeasuredWidth();
            numberTextHeight = numberText.getMeasuredHeight();
            measureChild(numberImage);
            numberImageWidth = numberImage.getMeasuredWidth();
            numberImageHeight = numberImage.getMeasuredHeight();
            // The divider starts at dividerPadding and is viewWidth - dividerPadding wide, so its
            // right edge lands exactly on viewWidth.
            dividerWidth = viewWidth - dividerPadding;
            dividerHeight = 1;
            headRect.left = landscapePadding;
            headRect.right = headRect.left + headWidth;
            headRect.top = largePadding;
            headRect.bottom = headRect.top + headHeight;
            // The badge is centered on the avatar and straddles its bottom edge; for example, head
            // left 30, headWidth 100 and a 40x20 badge give left 30+50-20 = 60 and top = head
            // bottom - 10.
            vipRect.top = headRect.bottom - (vipHeight >> 1);
            vipRect.bottom = vipRect.top + vipHeight;
            vipRect.left = headRect.left + (headWidth >> 1) - (vipWidth >> 1);
            vipRect.right = vipRect.left + vipWidth;
            nameRect.left = headRightPadding + headRect.right;
            nameRect.right = nameRect.left + nameWidth;
            nameRect.top = headRect.top;
            nameRect.bottom = nameRect.top + nameHeight;
            // The level label sits smallPadding after the name and is bottom-aligned with it, even
            // when its text is shorter.
            levelRect.left = nameRect.right + smallPadding;
            levelRect.right = levelRect.left + levelWidth;
            levelRect.bottom = nameRect.bottom;
            levelRect.top = levelRect.bottom - levelHeight;
            // The max badge is also bottom-aligned with the name, so its extra 20% of height rises
            // above the name's top.
            maxRect.bottom = nameRect.bottom;
            maxRect.top = maxRect.bottom - maxHeight;
            maxRect.left = levelRect.right + maxGap;
            maxRect.right = maxRect.left + maxWidth;
            // The update line starts in the name's column, directly under it with no gap.
            updateRect.left = nameRect.left;
            updateRect.right = updateRect.left + updateWidth;
            updateRect.top = nameRect.bottom;
            updateRect.bottom = updateRect.top + updateHeight;
            numberTextRect.left = nameRect.left;
            numberTextRect.right = numberTextRect.left + numberTextWidth;
            // The count row sits largePadding below the update line, and the tier icon sits right
            // after the count text, bottom-aligned with it.
            numberTextRect.top = updateRect.bottom + largePadding;
            numberTextRect.bottom = numberTextRect.top + numberTextHeight;
            numberImageRect.left = numberTextRect.right;
            numberImageRect.right = numberImageRect.left + numberImageWidth;
            numberImageRect.bottom = numberTextRect.bottom;
            numberImageRect.top = numberImageRect.bottom - numberImageHeight;
            dividerRect.left = dividerPadding;
            dividerRect.right = dividerRect.left + dividerWidth;
            // The divider takes the last pixel row: top is viewHeight - 1 and bottom is
            // viewHeight.
            dividerRect.bottom = viewHeight;
            dividerRect.top = dividerRect.bottom - dividerHeight;
        }
        // Every pass measures the children again at the cached sizes, so their measured sizes
        // match the Rects used in onLayout.
        measureChild(nameView, nameWidth, nameHeight);
        measureChild(levelView, levelWidth, levelHeight);
        measureChild(updateView, updateWidth, updateHeight);
        measureChild(numberText, numberTextWidth, numberTextHeight);
        measureChild(headView, headWidth, headHeight);
        measureChild(vipView, vipWidth, vipHeight);
        measureChild(maxView, maxWidth, maxHeight);
        measureChild(numberImage, numberImageWidth, numberImageHeight);
        measureChild(dividerView, dividerWidth, dividerHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The supplied bounds are ignored; the Rects are already in this view's own coordinates,
        // starting from 0.
        layoutChild(headView, headRect);
        layoutChild(vipView, vipRect);
        layoutChild(maxView, maxRect);
        layoutChild(numberImage, numberImageRect);
        layoutChild(dividerView, dividerRect);
        layoutChild(nameView, nameRect);
        layoutChild(levelView, levelRect);
        layoutChild(updateView, updateRect);
        layoutChild(numberText, numberTextRect);
    }

    public void setHeadImage(String headImage) {
        // The default head is set before the loader call, so a reused row drops its previous
        // avatar at once.
        headView.setImageResource(R.drawable.detail_comment_default_head);
        ImageLoader.display(headImage, AvatarHelper.getOptions(context), headView,
                R.drawable.detail_comment_default_head);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setVip(int vip) {
        // Only exactly 1 shows the badge. INVISIBLE and GONE would look the same here, because the
        // Rects are fixed.
        if (vip == 1) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTotalText() {
        // Shares updateView with setUpdateTime, so whichever of the two is called last decides the
        // text.
        updateView.setText(R.string.reward_total_text);
    }

    public void setUpdateTime(long updateTime) {
        updateView.setText(AppPreferences.formatTimeAgo(context, updateTime));
    }

    public void setRewardMax(String max) {
        // Like the avatar, the badge is first reset to the default donate_max drawable before the
        // loader is given the string.
        maxView.setImageResource(R.drawable.donate_max);
        ImageLoader.display(max, maxView, R.drawable.donate_max);
    }

    public void setRewardNumber(int number) {
        // Only exact tiers get an icon: 1000 or more, exactly 100 or exactly 10. For example, 500
        // or 99 hides the icon with GONE, and 1500 shows the max icon.
        numberText.setText(context.getString(R.string.reward_item_number_text, number));
        numberImage.setVisibility(View.VISIBLE);
        if (number >= 1000) {
            numberImage.setImageResource(R.drawable.reward_item_max);
        } else if (number == 100) {
            numberImage.setImageResource(R.drawable.reward_item_medium);
        } else if (number == 10) {
            numberImage.setImageResource(R.drawable.reward_item_less);
        } else {
            numberImage.setVisibility(View.GONE);
        }
    }

    public void setNumberText(String numberTextStr, int number) {
        // Same tier rules as setRewardNumber, but the caller supplies the displayed text while
        // number only chooses the icon.
        numberText.setText(numberTextStr);
        numberImage.setVisibility(View.VISIBLE);
        if (number >= 1000) {
            numberImage.setImageResource(R.drawable.reward_item_max);
        } else if (number == 100) {
            numberImage.setImageResource(R.drawable.reward_item_medium);
        } else if (number == 10) {
            numberImage.setImageResource(R.drawable.reward_item_less);
        } else {
            numberImage.setVisibility(View.GONE);
        }
    }
}
