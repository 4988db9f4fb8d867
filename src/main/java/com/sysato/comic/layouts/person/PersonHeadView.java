/*
 * Builds the header strip of a personal page in one of two states. Signed out, it shows the
 * default picture, a login prompt and privilege text. Signed in, it shows a picture loaded from a
 * URL, a name and a level text. The rice and read-coupon entries sit right-aligned on the same row
 * in both states. reset and setUserInfo switch states through showSignedIn, fill the texts and
 * request a new layout. onMeasure then re-measures every text at its natural size and computes the
 * header height and each child's rect, and onLayout places the children at those rects. The width
 * comes from the display metrics read in loadSizes, not from the measure spec.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bravovio.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.mine.R;

public class PersonHeadView extends AbsViewGroup {

    // views
    public ImageView headBgView;
    public ImageView defaultHeadView;
    public TextView loginTextView;
    public TextView privilegeTextView;
    public TextView readCouponTextView;
    public ImageView loginHeadView;
    public SimpleDraweeView headCoverView;
    public TextView sysatoTextView;
    public TextView nameTextView;
    public TextView riceTextView;
    public ImageView riceImageView;
    public View riceView;
    public View readCouponView;
    /**
     * This divider is hidden in inflateViews, although onMeasure still gives it a one-pixel-high
     * rect along the bottom edge.
     */
    public ImageView loginLineView;
    /** The reader's picture (opens the profile editor) and the rice entry (opens the wallet). */
    public ImageView avatarView;
    public View iconView;

    // sizes
    public int loginHeadMargin;
    public int headImageWidth;
    public int headCoverWidth;
    /**
     * Set to 1 pixel in onMeasure and added to the header height to make room for the bottom line.
     */
    public int lineHeight;
    public int headTextGap;
    public int loginTextWidth;
    public int loginTextHeight;
    public int nameTextWidth;
    public int nameTextHeight;
    public int privilegeTextWidth;
    public int privilegeTextHeight;
    public int sysatoTextWidth;
    public int sysatoTextHeight;
    public int riceHeight;
    public int riceWidth;
    public int readCouponWidth;
    public int readCouponHeight;
    public int rightGap;
    public int headLeftMargin;

    // rects
    public Rect defaultHeadRect;
    public Rect loginTextRect;
    public Rect loginHeadRect;
    public Rect nameTextRect;
    public Rect privilegeTextRect;
    public Rect sysatoTextRect;
    public Rect riceRect;
    public Rect readCouponRect;
    public Rect loginLineRect;
    public Rect headCoverRect;

    public Rect backgroundRect;


    public PersonHeadView(Context context) {
        this(context, null);
    }

    public PersonHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadDimens(Context context) {
        Resources res = context.getResources();

        loginHeadMargin = (int) res
                .getDimension(R.dimen.mine_person_login_head_default_margin);
        // These three are fixed dp values converted to pixels. The other sizes come from dimension
        // resources.
        headLeftMargin = SizeUtils.dp2px(2);

        headTextGap = SizeUtils.dp2px(4);
        rightGap = SizeUtils.dp2px(4);

        headImageWidth = (int) res
                .getDimension(R.dimen.mine_person_head_image_width);
        headCoverWidth = (int) res
                .getDimension(R.dimen.mine_person_head_image_cover_width);
    }

    @Override
    public final void createRects() {
        backgroundRect = new Rect();
        defaultHeadRect = new Rect();

        loginTextRect = new Rect();
        privilegeTextRect = new Rect();

        loginHeadRect = new Rect();
        headCoverRect = new Rect();

        sysatoTextRect = new Rect();
        nameTextRect = new Rect();

        loginLineRect = new Rect();

        riceRect = new Rect();

        readCouponRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metric);
        // Set once here from the full display width in pixels. onMeasure uses it in place of the
        // width in its measure spec.
        width = metric.widthPixels;
    }

    @Override
    public final void inflateViews(Context context) {
        setBackgroundColor(Color.WHITE);

        LayoutInflater.from(context).inflate(R.layout.mine_activity_person_head_view,
                this);

        headBgView = (ImageView) findViewById(R.id.person_head_bg);

        defaultHeadView = (ImageView) findViewById(R.id.person_default_head_image);
        loginTextView = (TextView) findViewById(R.id.person_login_text);
        privilegeTextView = (TextView) findViewById(R.id.person_login_privilege_text);

        loginHeadView = (ImageView) findViewById(R.id.person_login_head_image);
        headCoverView = (SimpleDraweeView) findViewById(R.id.person_login_head_image_cover);

        sysatoTextView = (TextView) findViewById(R.id.person_sysato);
        nameTextView = (TextView) findViewById(R.id.person_login_name_text);

        riceView = findViewById(R.id.person_rice);
        riceImageView = (ImageView) findViewById(R.id.person_rice_image);
        riceTextView = (TextView) findViewById(R.id.person_rice_text);

        readCouponView = findViewById(R.id.person_read_coupon);
        readCouponTextView = (TextView) findViewById(R.id.person_read_coupon_text);

        loginLineView = (ImageView) findViewById(R.id.person_login_line);
        loginLineView.setVisibility(GONE);

        defaultHeadView.setImageResource(R.drawable.base_ui_person_login_default_head);
        loginHeadView.setImageResource(R.drawable.base_ui_person_login_default_head);
        headBgView.setBackgroundColor(Color.WHITE);
        // These are aliases. avatarView and iconView are the same objects as loginHeadView and
        // riceView, so anything set through either name reaches the same view.
        avatarView = loginHeadView;
        iconView = riceView;
    }

    /** Signed out: the default picture and the login prompt, no name, no rice. */
    public void reset() {
        // The name is cleared, rice shows 0 and the picture goes back to the default. The level
        // text keeps its old content, but showSignedIn hides it.
        showSignedIn(false);
        nameTextView.setText(null);
        riceTextView.setText("0");
        loginHeadView.setImageResource(R.drawable.base_ui_person_login_default_head);
        // Text changes alter natural widths, so a new measure pass is needed for onMeasure to
        // rebuild the rects.
        requestLayout();
    }

    /** The signed-in reader's picture, name, level and rice. */
    public void setUserInfo(String nickname, String imageUrl, int sex, int imageSize, int vip, long coins, int level, long exp) {
        showSignedIn(true);
        nameTextView.setText(nickname);
        // The level is formatted into the sysato text through a string resource, and coins appear
        // as plain digits, so 1200 shows as 1200.
        sysatoTextView.setText(getResources().getString(R.string.mine_person_level_text, level));
        riceTextView.setText(String.valueOf(coins));
        ImageLoader.loadImage(imageUrl, loginHeadView, R.drawable.base_ui_person_login_default_head);
        requestLayout();
    }

    private void showSignedIn(boolean signedIn) {
        // Signed-in views get VISIBLE when signedIn is true and GONE otherwise, and the signed-out
        // views get the opposite, so exactly one group shows. The rice and read-coupon entries are
        // not touched and keep their visibility in both states. The two pictures share one rect,
        // so toggling visibility swaps them in place.
        int in = signedIn ? VISIBLE : GONE;
        int out = signedIn ? GONE : VISIBLE;
        defaultHeadView.setVisibility(out);
        loginTextView.setVisibility(out);
        privilegeTextView.setVisibility(out);
        loginHeadView.setVisibility(in);
        nameTextView.setVisibility(in);
        sysatoTextView.setVisibility(in);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rects come from the last onMeasure. The l, t, r and b bounds are ignored.
        layoutView(headBgView, backgroundRect);
        layoutView(defaultHeadView, defaultHeadRect);

        layoutView(loginTextView, loginTextRect);
        layoutView(privilegeTextView, privilegeTextRect);

        layoutView(loginHeadView, loginHeadRect);

        layoutView(nameTextView, nameTextRect);
        layoutView(sysatoTextView, sysatoTextRect);

        layoutView(riceView, riceRect);
        layoutView(readCouponView, readCouponRect);

        layoutView(loginLineView, loginLineRect);

        layoutView(headCoverView, headCoverRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Each text and entry goes through measureToZero, and its measured size is read back to
        // drive the rects below. This runs on every pass, so text changes are picked up.
        measureToZero(loginTextView);
        loginTextWidth = loginTextView.getMeasuredWidth();
        loginTextHeight = loginTextView.getMeasuredHeight();

        measureToZero(privilegeTextView);
        privilegeTextWidth = privilegeTextView.getMeasuredWidth();
        privilegeTextHeight = privilegeTextView.getMeasuredHeight();

        measureToZero(sysatoTextView);
        sysatoTextWidth = sysatoTextView.getMeasuredWidth();
        sysatoTextHeight = sysatoTextView.getMeasuredHeight();

        measureToZero(nameTextView);
        nameTextWidth = nameTextView.getMeasuredWidth();
        nameTextHeight = nameTextView.getMeasuredHeight();

        measureToZero(riceView);
        riceWidth = riceView.getMeasuredWidth();
        riceHeight = riceView.getMeasuredHeight();

        measureToZero(readCouponView);
        readCouponWidth = readCouponView.getMeasuredWidth();
        readCouponHeight = readCouponView.getMeasuredHeight();

        lineHeight = 1;

        // Example: a cover of 60, a margin of 15 and the 1-pixel line give a height of 60 + 30 + 1
        // = 91.
        height = headCoverWidth + loginHeadMargin * 2 + lineHeight;

        // Space left for the name after the left margin, the cover, both right-hand entries, the
        // right inset and the two gaps. Example: width 1080, margin 2, cover 60, rice 200, coupon
        // 200, inset 15 and gaps of 8 and 8 leave 587.
        int nameTextMaxWidth = width - headLeftMargin - headCoverWidth - riceWidth
                - readCouponWidth - loginHeadMargin - headTextGap - rightGap;
        // Only a name wider than the limit is re-measured at the capped width. A shorter name
        // keeps its natural width from measureToZero.
        if (nameTextWidth > nameTextMaxWidth) {
            nameTextWidth = nameTextMaxWidth;
            measureExactly(nameTextView, nameTextMaxWidth, nameTextHeight);
        }

        // Both picture views are squares of headImageWidth, and the cover is a square of
        // headCoverWidth.
        measureExactly(defaultHeadView, headImageWidth, headImageWidth);
        measureExactly(loginHeadView, headImageWidth, headImageWidth);
        measureExactly(headCoverView, headCoverWidth, headCoverWidth);

        backgroundRect.top = 0;
        backgroundRect.left = 0;
        backgroundRect.right = width;
        backgroundRect.bottom = height;

        headCoverRect.top = loginHeadMargin;
        headCoverRect.bottom = headCoverRect.top + headCoverWidth;
        headCoverRect.left = headLeftMargin;
        headCoverRect.right = headCoverRect.left + headCoverWidth;


        // The pictures are centered inside the cover. With cover 60 and picture 50, both offsets
        // are (60 - 50) / 2 = 5, so a cover at left 2, top 15 puts the picture at left 7, top 20.
        defaultHeadRect.top = headCoverRect.top + (headCoverWidth - headImageWidth) / 2;
        defaultHeadRect.left = headCoverRect.left + (headCoverWidth - headImageWidth) / 2;
        defaultHeadRect.right = defaultHeadRect.left + headImageWidth;
        defaultHeadRect.bottom = defaultHeadRect.top + headImageWidth;



        // The login text and privilege text are stacked and centered as one block against the
        // picture height. A picture of 50 and texts of 20 and 16 put the block (50 - 20 - 16) / 2
        // = 7 below the picture's top.
        loginTextRect.top = (headImageWidth - loginTextHeight - privilegeTextHeight) / 2 + defaultHeadRect.top;
        loginTextRect.left = headCoverRect.right + headTextGap;
        loginTextRect.right = loginTextRect.left + loginTextWidth;
        loginTextRect.bottom = loginTextRect.top + loginTextHeight;

        privilegeTextRect.top = loginTextRect.bottom;
        privilegeTextRect.left = headCoverRect.right + headTextGap;
        privilegeTextRect.right = privilegeTextRect.left + privilegeTextWidth;
        privilegeTextRect.bottom = privilegeTextRect.top + privilegeTextHeight;


        loginHeadRect.top = defaultHeadRect.top;
        loginHeadRect.left = defaultHeadRect.left;
        loginHeadRect.right = defaultHeadRect.right;
        loginHeadRect.bottom = defaultHeadRect.bottom;

        // Uses the same centering as the login pair, with the name and level text heights. A name
        // capped above will end at its capped width.
        nameTextRect.top = (headImageWidth - nameTextHeight - sysatoTextHeight) / 2 + defaultHeadRect.top;
        nameTextRect.left = headCoverRect.right + headTextGap;
        nameTextRect.right = loginTextRect.left + nameTextWidth;
        nameTextRect.bottom = nameTextRect.top + nameTextHeight;

        // Sysato text sits directly under the name, with no gap.
        sysatoTextRect.top = nameTextRect.bottom;
        sysatoTextRect.left = headCoverRect.right + headTextGap;
        sysatoTextRect.right = sysatoTextRect.left + sysatoTextWidth;
        sysatoTextRect.bottom = sysatoTextRect.top + sysatoTextHeight;

        // The rice and coupon entries are centered in the whole height, including the line. A
        // height of 91 and an entry of 40 give a top of (91 - 40) / 2 = 25.
        riceRect.top = (height - riceHeight)
                / 2;
        riceRect.bottom = riceRect.top + riceHeight;
        riceRect.right = width - loginHeadMargin;
        riceRect.left = riceRect.right - riceWidth;

        readCouponRect.top = (height - readCouponHeight)
                / 2;
        readCouponRect.bottom = readCouponRect.top + readCouponHeight;
        // The coupon entry sits flush against the rice entry's left edge, with no gap between
        // them.
        readCouponRect.right = riceRect.left;
        readCouponRect.left = readCouponRect.right - readCouponWidth;

        // The divider takes the last lineHeight pixels of the height across the full width.
        loginLineRect.bottom = height;
        loginLineRect.left = 0;
        loginLineRect.right = width;
        loginLineRect.top = loginLineRect.bottom - lineHeight;

        // Reports the display width and the computed height, whatever the parent offered.
        setMeasuredDimension(width, height);
    }
}
