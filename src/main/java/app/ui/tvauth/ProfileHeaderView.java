/*
 * Lays out a square avatar image with a one-line name and a subtitle to its right. All sizes are
 * fractions of the display's pixel size, scaled from a 1920x1080 reference. The constructor
 * creates the three children and the Rects. onMeasure then computes every size and measures the
 * children, and onLayout turns those sizes into Rects and places the children, so layout relies on
 * a measure pass having run first. The header is as tall as the avatar plus twice the top padding,
 * and as wide as the parent's width spec.
 */
package app.ui.tvauth;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileHeaderView extends ViewGroup {
    private int avatarGap;
    private int avatarHeight;
    private int avatarWidth;
    private int nameHeight;
    private int nameWidth;
    /**
     * Display size in pixels, read once in initViews. Later changes to the display size are not
     * picked up.
     */
    private int screenHeight;
    private int screenWidth;
    private int nameTopOffset;
    private int paddingStart;
    private int paddingTop;
    private int subtitleGap;
    private int subtitleHeight;
    private int subtitleWidth;
    private Rect avatarBounds;
    private Rect nameBounds;
    private Rect subtitleBounds;
    public CircleImageView avatarView;
    public TextView nameView;
    public TextView subtitleView;

    public ProfileHeaderView(Context context) {
        this(context, null);
    }

    private void computeSizes() {
        // Example at 1280x720: avatarGap 15, subtitleGap 10, paddingTop 16, paddingStart 54,
        // nameTopOffset 34 and avatarHeight 91. Integer division truncates each value.
        avatarGap = screenWidth * 23 / 1920;
        subtitleGap = screenHeight * 16 / 1080;
        paddingTop = screenHeight * 25 / 1080;
        paddingStart = screenWidth * 81 / 1920;
        nameTopOffset = screenHeight * 52 / 1080;
        avatarHeight = screenWidth * 137 / 1920;
        // Width equals height, so the avatar stays square. Both are scaled from the screen width.
        avatarWidth = avatarHeight;
        nameHeight = screenHeight * 42 / 1080;
        // Measuring with an unspecified width and an exact height gives the text's natural
        // single-line width. That width is then reused as the name's exact width in onMeasure.
        nameView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        nameWidth = nameView.getMeasuredWidth();
        subtitleHeight = screenHeight * 33 / 1080;
        subtitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY));
        subtitleWidth = subtitleView.getMeasuredWidth();
    }

    private void createRects() {
        avatarBounds = new Rect();
        nameBounds = new Rect();
        subtitleBounds = new Rect();
    }

    private void initViews(Context context) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        avatarView = new CircleImageView(context);
        addView(avatarView);
        nameView = new TextView(context);
        nameView.setIncludeFontPadding(false);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 42 / 1080);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);
        subtitleView = new TextView(context);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 33 / 1080);
        addView(subtitleView);
    }

    private void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void layoutView(View view, Rect bounds) {
        view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void layoutChildren() {
        // These padding values are computed by computeSizes and are not the view's own padding.
        avatarBounds.left = paddingStart;
        avatarBounds.top = paddingTop;
        avatarBounds.right = avatarBounds.left + avatarWidth;
        avatarBounds.bottom = avatarBounds.top + avatarHeight;
        // With the 1280x720 values the avatar sits at (54, 16, 145, 107) and the name starts at x
        // 160.
        nameBounds.left = avatarBounds.right + avatarGap;
        // The name's top is a fixed offset from the header's top, not from the avatar, and the
        // subtitle is stacked below the name.
        nameBounds.top = nameTopOffset;
        nameBounds.right = nameBounds.left + nameWidth;
        nameBounds.bottom = nameBounds.top + nameHeight;
        subtitleBounds.left = nameBounds.left;
        subtitleBounds.top = nameBounds.bottom + subtitleGap;
        subtitleBounds.right = subtitleBounds.left + subtitleWidth;
        subtitleBounds.bottom = subtitleBounds.top + subtitleHeight;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
        layoutView(avatarView, avatarBounds);
        layoutView(nameView, nameBounds);
        layoutView(subtitleView, subtitleBounds);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super.onMeasure is replaced by the setMeasuredDimension call below. Only
        // the width from the spec is kept, whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        computeSizes();
        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(nameView, nameWidth, nameHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        // At 1280x720 this gives 91 + 2 * 16 = 123 pixels.
        setMeasuredDimension(width, avatarHeight + (paddingTop * 2));
    }

    public ProfileHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundResource(R.drawable.account_profile_header_bg);
        // initViews must run first because it fills screenWidth and screenHeight and creates the
        // children that onMeasure measures. createRects must run before any layout pass.
        initViews(context);
        createRects();
    }
}
