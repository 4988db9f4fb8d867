/*
 * Feed card for an award event, showing an avatar, a name line that joins the user's display name
 * with the item title, a post time, a boxed award image with a title and subtitle beside it, and a
 * VIP badge on the avatar corner. bind fills the views from a TidingItem and calls resetMeasured,
 * so the next measure pass runs computeSizes. computeSizes measures each child against widths
 * derived from the view width and the shared paddings, and caches the results in fields. onMeasure
 * then re-measures every child exactly at those cached sizes, layoutContent turns them into
 * rectangles, and onLayout places each child from its rectangle.
 */
package com.sysato.comic.layouts.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.models.trend.TidingItem;
import com.bravovio.action.ActionRouter;
import com.bravovio.image.ImageLoader;
import com.bravovio.image.ImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedAwardView extends ForegroundLayout {

    /**
     * Child views found in the inflated layout. This class measures and positions all of them
     * itself through the rectangles below.
     */
    public CircleImageView avatar;
    public TextView nameView;
    public TextView timeView;
    public ImageView image;
    public TextView titleView;
    public ImageView itemBg;
    public ImageView vipView;
    public TextView line1View;

    /**
     * Sizes cached by computeSizes and reused unchanged by onMeasure and layoutContent until the
     * next recompute.
     */
    private int nameWidth;
    private int nameHeight;

    private int headerSize;
    private int headerHeight;

    private int timeWidth;
    private int timeHeight;

    private int contentWidth;
    private int contentBoxHeight;

    private int imageWidth;
    private int imageHeight;

    private int titleWidth;
    private int titleHeight;

    private int line1Width;
    private int line1Height;

    private int vipWidth;
    private int vipHeight;

    private int totalHeight;

    /**
     * Outer margin, copied from paddingXXXLarge on every computeSizes call.
     */
    private int padding;

    /**
     * These are allocated by allocateRects, which the base constructor calls before this class's
     * field initializers run. Giving any of these fields an initializer would overwrite the
     * allocated rectangle.
     */
    private Rect avatarRect;
    private Rect nameRect;
    private Rect timeRect;
    private Rect contentRect;
    private Rect imageRect;
    private Rect titleRect;
    private Rect line1Rect;
    private Rect vipRect;


    /**
     * The base constructor has already run allocateRects, but the child fields are only set here,
     * so nothing called from the base constructor can use the views.
     */
    public FeedAwardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.user_feed_award, this);
        avatar = (CircleImageView) findViewById(R.id.head);
        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        image = (ImageView) findViewById(R.id.img);
        itemBg= (ImageView) findViewById(R.id.item_bg);
        titleView = (TextView) findViewById(R.id.title);
        line1View = (TextView) findViewById(R.id.line1);
        vipView = (ImageView) findViewById(R.id.viptag);
        // The theme's borderless selectable background becomes the foreground, which the base
        // class draws over the children. setClickable lets the view accept presses so that
        // drawable's pressed state and hotspot get updated.
        TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable background = typedArray.getDrawable(0);
        typedArray.recycle();
        setForeground(background);
        setClickable(true);
    }

    /**
     * Passes a null listener, which clears any avatar listener set by an earlier bind.
     */
    public void bind(TidingItem item) {
        bind(item, null);
    }

    /**
     * The name line is the nickname, or the account name when the nickname is empty, then a space
     * and the item title. Only the nickname is passed to the highlight call.
     */
    public void bind(TidingItem item, OnClickListener listener) {
        // 加载头像
        ImageLoader.loadImage(item.user.avatar, avatar, R.drawable.ic_user_default);
        //加载奖励图片
        ImageLoader.loadImageWithOptions(item.award.imageUrl, ImageOptions.getDefault(), image, R.drawable.icon_post_default);

        // 加载用户的昵称
        nameView.setText((TextUtils.isEmpty(item.user.nickname) ? item.user.name : item.user.nickname) + " " + item.title);

        //昵称文字着色
        AppPreferences.highlightText(getContext(), nameView, item.user.nickname,
                R.color.color_personal_center_feed_nickname_text);

        timeView.setText(AppPreferences.formatPostTime(context, item.createdAt));

        titleView.setText(item.award.title);
        line1View.setText(item.award.subtitle);

        // Tagging this view with the item and the avatar with the user lets a shared click
        // listener read the data from whichever view was clicked.
        setTag(item);
        avatar.setTag(item.user);
        avatar.setOnClickListener(listener);
        // Hiding the badge only skips drawing it; this class still measures and places it.
        vipView.setVisibility(item.user.isVip ? View.VISIBLE : View.INVISIBLE);

        // This must follow the text changes, because the name height, time width and title heights
        // depend on the new text. resetMeasured makes the next measure pass recompute them all.
        resetMeasured();
    }


    /**
     * Runs inside the base onMeasure, after measuredWidth has been set from the parent's spec. The
     * time is measured first because its width is taken out of the space left for the name.
     */
    @Override public void computeSizes() {
        padding = paddingXXXLarge;

        //avatar
        headerSize = getResources().getDimensionPixelSize(R.dimen.feed_header_size);
        headerHeight = headerSize;
        //time
        timeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        timeWidth = timeView.getMeasuredWidth();
        timeHeight = timeView.getMeasuredHeight();

        //name
        nameWidth = measuredWidth - headerSize - timeWidth - padding * 4;
        // nameWidth leaves room for the avatar, the time and four paddings. With width 1080,
        // avatar 120, time 150 and padding 40, it is 1080 - 120 - 150 - 160 = 650. The height is
        // unconstrained, so nameHeight follows the text's own height at that width.
        nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));
        nameHeight = nameView.getMeasuredHeight();

        //image
        imageWidth = getResources().getDimensionPixelSize(R.dimen.feed_post_width);
        // contentWidth, on the next line, leaves room for the avatar and five paddings (1080 - 120
        // - 200 = 760 in the same example). The box height is the image plus paddingMiddle above
        // and below.
        imageHeight = imageWidth;
        contentWidth = measuredWidth - headerSize - padding * 5;
        contentBoxHeight = imageHeight + paddingMiddle * 2;

        //title
        titleWidth = contentWidth - imageWidth - paddingMiddle - paddingLarge * 2;
        // titleWidth takes the image, one paddingMiddle inset and paddingLarge on both sides out
        // of the box width. With image 200, paddingMiddle 20 and paddingLarge 30, it is 760 - 200
        // - 20 - 60 = 480.
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        //line1,标题下一行文字
        line1Width = titleWidth;
        // The subtitle uses the title's width so both lines share the same left and right edges.
        line1View.measure(MeasureSpec.makeMeasureSpec(line1Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        line1Height = line1View.getMeasuredHeight();

        //vip
        vipView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        vipWidth = vipView.getMeasuredWidth();
        vipHeight = vipView.getMeasuredHeight();

        // Example: padding 40, paddingLarge 30, a 60-pixel name and a 200-pixel image give 80 + 60
        // + 60 + 200 = 400.
        totalHeight = padding * 2 + paddingLarge * 2 + nameHeight + imageHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass updates measuredWidth and runs computeSizes when needed. Each child is
        // then measured exactly at its cached size, and the height set at the end replaces the one
        // the base pass set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        avatar.measure(MeasureSpec.makeMeasureSpec(headerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        timeView.measure(MeasureSpec.makeMeasureSpec(timeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(timeHeight, MeasureSpec.EXACTLY));
        itemBg.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentBoxHeight, MeasureSpec.EXACTLY));
        image.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        line1View.measure(MeasureSpec.makeMeasureSpec(line1Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(line1Height, MeasureSpec.EXACTLY));
        vipView.measure(MeasureSpec.makeMeasureSpec(vipWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vipHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, totalHeight);
    }


    @Override
    public void allocateRects() {
        // Called once, from the base constructor. layoutContent only rewrites these objects and
        // never replaces them.
        avatarRect = new Rect();
        nameRect = new Rect();
        timeRect = new Rect();
        contentRect = new Rect();
        imageRect = new Rect();
        titleRect = new Rect();
        line1Rect = new Rect();
        vipRect = new Rect();
    }

    /**
     * Positions are relative to this view, so the l, t, r, b arguments are ignored and everything
     * comes from the cached sizes.
     */
    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        avatarRect.left = padding;
        avatarRect.top = padding;
        avatarRect.bottom = avatarRect.top + headerHeight;
        avatarRect.right = avatarRect.left + headerSize;

        // The name starts paddingMiddle to the right of the avatar, level with its top.
        nameRect.left = avatarRect.right + paddingMiddle;
        nameRect.top = padding;
        nameRect.bottom = nameRect.top + nameHeight;
        nameRect.right = nameRect.left + nameWidth;

        // The time is right-aligned at the outer padding. Example: a 60-pixel name and a 40-pixel
        // time put the time's top 10 pixels below the name's top.
        timeRect.right = measuredWidth - padding;
        // Time is centered vertically on the name line, keeping its measured height.
        timeRect.top = nameRect.top + (nameHeight - timeHeight)/2;
        timeRect.bottom = timeRect.top + timeHeight;
        timeRect.left = timeRect.right - timeWidth;

        // The award box sits paddingMiddle under the name and shares its left edge.
        contentRect.left = nameRect.left;
        contentRect.right = contentRect.left + contentWidth;
        contentRect.top = nameRect.bottom + paddingMiddle;
        contentRect.bottom = contentRect.top + contentBoxHeight;

        // The image is inset paddingMiddle from the box's top-left corner.
        imageRect.left = contentRect.left + paddingMiddle;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.top = contentRect.top + paddingMiddle;
        imageRect.bottom = imageRect.top + imageHeight;

        // The title starts paddingLarge right of the image and paddingMiddle below its top; the
        // subtitle follows directly under the title.
        titleRect.left = imageRect.right + paddingLarge;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = imageRect.top + paddingMiddle;
        titleRect.bottom = titleRect.top + titleHeight;

        line1Rect.left = titleRect.left;
        line1Rect.right = line1Rect.left + line1Width;
        line1Rect.top = titleRect.bottom;
        line1Rect.bottom = line1Rect.top + line1Height;


        // The badge's bottom-right corner matches the avatar's, so the badge overlaps the avatar's
        // corner.
        vipRect.right = avatarRect.right;
        vipRect.left = vipRect.right - vipWidth;
        vipRect.bottom = avatarRect.bottom;
        vipRect.top = vipRect.bottom - vipHeight;
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base onLayout first refreshes the rectangles through layoutContent when the size
        // changed or sizes were computed.
        super.onLayout(changed, l, t, r, b);
        avatar.layout(avatarRect.left, avatarRect.top, avatarRect.right, avatarRect.bottom);
        nameView.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
        timeView.layout(timeRect.left, timeRect.top, timeRect.right, timeRect.bottom);
        itemBg.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        image.layout(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        line1View.layout(line1Rect.left, line1Rect.top, line1Rect.right, line1Rect.bottom);
        vipView.layout(vipRect.left, vipRect.top, vipRect.right, vipRect.bottom);
    }

    /**
     * Expects the clicked view's tag to be a TidingItem, as bind sets on this view; a view with
     * any other tag fails the cast.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TidingItem item = (TidingItem) v.getTag();
            ActionRouter.open(getContext(), item.url);
        }
    };
}
