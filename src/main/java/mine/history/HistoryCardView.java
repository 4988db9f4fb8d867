/*
 * Compound view that renders one history card at the full display width. The card has a cover slot
 * on the left, a title with a styled episode suffix and an update line, read-count, level and rank
 * fields, and an arrow plus a "more" view on the right. bindData fills the normal state after
 * resetViews restores the default visibilities. showFallback switches the card to an alternate
 * state that shows an icon and two labels instead. onMeasure measures the children, then
 * layoutRects computes every child rectangle, and onLayout only copies those rectangles onto the
 * children. The spacing, rect and size init methods must therefore have run before the first
 * measure.
 */
package mine.history;

import app.util2.DensityUtil;
import com.sysato.comic.mine.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import image.loader.ImageLoaderContext;
import image.loader.ImageTaskManager;
import view.BaseCompoundView;

/**
 * Fields ending in Rect hold child positions in this view's coordinates, recomputed on every
 * measure. The width and height fields cache the measured sizes of the children.
 */
public class HistoryCardView extends BaseCompoundView {
    private Rect arrowRect;
    private int arrowHeight;
    private int arrowWidth;
    public View arrowView;
    private Rect badgeRect;
    private ImageView badgeIcon;
    /**
     * Height of the badge strip along the bottom edge, set to 1 px in onMeasure.
     */
    private int bottomOffset;
    private Rect iconRect;
    private Rect coverRect;
    private int coverSize;
    private int countHeight;
    private Rect countRect;
    private int countWidth;
    public ImageView coverImage;
    public SimpleDraweeView avatar;
    private int iconSize;
    public ImageView leftIcon;
    private int labelHeight;
    private Rect labelRect;
    public TextView labelText;
    private int labelWidth;
    public ImageView backgroundView;
    public TextView countText;
    private int leftMargin;
    private int moreHeight;
    public View moreView;
    private int moreWidth;
    private Rect moreRect;
    private int padding;
    private ImageView levelIcon;
    private TextView readCountText;
    private TextView rankText;
    private Rect bounds;
    private int smallSpacing;
    private Rect smallIconRect;
    private int spacing;
    private int subLabelHeight;
    private Rect subLabelRect;
    private int subLabelWidth;
    public TextView subLabelText;
    private Rect titleRect;
    private int titleHeight;
    public TextView titleText;
    private int titleWidth;

    /**
     * onMeasure and layoutRects use these pixel values for the title width budget and all child
     * positions.
     */
    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        this.padding = (int) resources.getDimension(R.dimen.d);
        this.leftMargin = DensityUtil.dpToPx(2);
        this.spacing = DensityUtil.dpToPx(4);
        this.smallSpacing = DensityUtil.dpToPx(4);
        this.iconSize = (int) resources.getDimension(R.dimen.mine_icon_size);
        this.coverSize = (int) resources.getDimension(R.dimen.mine_avatar_size);
    }

    /**
     * Allocated once and changed in place by layoutRects, so measuring and layout create no new
     * rectangles.
     */
    @Override
    public void initRects(Context context) {
        this.bounds = new Rect();
        this.iconRect = new Rect();
        this.labelRect = new Rect();
        this.subLabelRect = new Rect();
        this.smallIconRect = new Rect();
        this.coverRect = new Rect();
        this.countRect = new Rect();
        this.titleRect = new Rect();
        this.badgeRect = new Rect();
        this.arrowRect = new Rect();
        this.moreRect = new Rect();
    }

    /**
     * The card width is the default display's full pixel width, not the parent's constraint.
     * onMeasure reports this width whatever widthMeasureSpec says.
     */
    @Override
    public void initSizes(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        this.measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initViews(Context context) {
        setBackgroundColor(Color.WHITE);
        // Inflating with this as the root attaches the layout's children directly to this view.
        // The findViewById lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.k, this);
        this.backgroundView = findViewById(R.id.P0);
        this.leftIcon = findViewById(R.id.M0);
        this.labelText = findViewById(R.id.W0);
        this.subLabelText = findViewById(R.id.V0);
        this.coverImage = findViewById(R.id.R0);
        this.avatar = findViewById(R.id.S0);
        this.countText = findViewById(R.id.X0);
        this.titleText = findViewById(R.id.U0);
        this.arrowView = findViewById(R.id.a1);
        this.levelIcon = findViewById(R.id.b1);
        this.readCountText = findViewById(R.id.c1);
        this.moreView = findViewById(R.id.Y0);
        this.rankText = findViewById(R.id.Z0);
        this.badgeIcon = findViewById(R.id.T0);
        // The badge starts hidden, and no other method in this class makes it visible again.
        this.badgeIcon.setVisibility(GONE);
        this.leftIcon.setImageResource(com.sysato.comic.base.ui.R.drawable.h0);
        this.coverImage.setImageResource(com.sysato.comic.base.ui.R.drawable.h0);
        this.backgroundView.setBackgroundColor(Color.WHITE);
    }

    /**
     * stateA and stateB are accepted but not read here. Fields this method does not set, such as
     * the title or update text when skipped, keep whatever an earlier bind wrote.
     */
    public void bindData(String title, String coverUrl, int readCount, int rank, int
            episode, int updateTime, boolean stateA, boolean stateB, String avatarUrl) {
        // Resetting first returns a card that was last shown by showFallback to the normal layout.
        resetViews();
        // The placeholder shows at once while ImageTaskManager loads coverUrl into the same view,
        // keyed by this view's context.
        this.coverImage.setImageResource(com.sysato.comic.base.ui.R.drawable.h0);
        ImageTaskManager.loadBitmapWithKey(coverUrl, ImageLoaderContext.getKey(this
                .context), this.coverImage, com.sysato.comic.base.ui.R.drawable.g0);
        // An empty or null title leaves titleText untouched, so buildTitle never sees an empty
        // title.
        if (!TextUtils.isEmpty(title)) {
            this.titleText.setText(buildTitle(title, episode));
        }
        // -1 means no update value; any other number, including 0 or a negative one, is formatted
        // into the string.
        if (updateTime != -1) {
            this.countText.setText(getResources().getString(R.string.g0, Integer.valueOf
                    (updateTime)));
        }
        this.readCountText.setText(getResources().getString(com.bravovio.comic.base.res.R.string.E0, Integer
                .valueOf(readCount)));
        // Level thresholds: readCount 99 or less, including negatives, gives low; 100 to 999 gives
        // mid; 1000 and above gives high.
        if (readCount < 100) {
            this.levelIcon.setImageResource(R.drawable.mine_level_low);
        } else if (readCount < 1000) {
            this.levelIcon.setImageResource(R.drawable.mine_level_mid);
        } else {
            this.levelIcon.setImageResource(R.drawable.mine_level_high);
        }
        this.rankText.setText(String.valueOf(rank));
        // With no avatar URL the avatar stays INVISIBLE, keeping its space, and the method returns
        // early.
        if (TextUtils.isEmpty(avatarUrl)) {
            this.avatar.setVisibility(INVISIBLE);
            return;
        }
        this.avatar.setVisibility(VISIBLE);
        this.avatar.setImageURI(avatarUrl);
    }

    /**
     * Normal card state. The avatar starts INVISIBLE and is only revealed by bindData when a URL
     * is given.
     */
    private void resetViews() {
        this.coverImage.setVisibility(VISIBLE);
        this.titleText.setVisibility(VISIBLE);
        this.countText.setVisibility(VISIBLE);
        this.arrowView.setVisibility(VISIBLE);
        this.moreView.setVisibility(VISIBLE);
        this.avatar.setVisibility(INVISIBLE);
        this.leftIcon.setVisibility(GONE);
        this.labelText.setVisibility(GONE);
        this.subLabelText.setVisibility(GONE);
        this.backgroundView.setBackgroundResource(R.color.mine_header_background);
    }

    /**
     * Mirror of resetViews. Here the avatar is GONE rather than INVISIBLE, and a different
     * background resource is used.
     */
    public void showFallback() {
        this.coverImage.setVisibility(GONE);
        this.avatar.setVisibility(GONE);
        this.titleText.setVisibility(GONE);
        this.countText.setVisibility(GONE);
        this.arrowView.setVisibility(GONE);
        this.moreView.setVisibility(GONE);
        this.leftIcon.setVisibility(VISIBLE);
        this.labelText.setVisibility(VISIBLE);
        this.subLabelText.setVisibility(VISIBLE);
        this.backgroundView.setBackgroundResource(com.sysato.comic.base.ui.R.drawable.X);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r and b arguments are ignored. Every child goes to a rect computed during the
        // last onMeasure, so a layout without a prior measure reuses stale rects.
        layoutChild(this.backgroundView, this.bounds);
        layoutChild(this.leftIcon, this.iconRect);
        layoutChild(this.labelText, this.labelRect);
        layoutChild(this.subLabelText, this.subLabelRect);
        // The cover image uses smallIconRect, which copies iconRect, so it sits exactly where
        // leftIcon sits. resetViews and showFallback keep only one of the two visible at a time.
        layoutChild(this.coverImage, this.smallIconRect);
        layoutChild(this.titleText, this.titleRect);
        layoutChild(this.countText, this.countRect);
        layoutChild(this.arrowView, this.arrowRect);
        layoutChild(this.moreView, this.moreRect);
        layoutChild(this.badgeIcon, this.badgeRect);
        // The avatar takes the full cover slot (coverRect), while leftIcon and the cover image are
        // the smaller centred square inside it.
        layoutChild(this.avatar, this.coverRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each of these children is first measured at its natural size; the values are cached for
        // the rect math in layoutRects.
        measureWrapped(this.labelText);
        this.labelWidth = this.labelText.getMeasuredWidth();
        this.labelHeight = this.labelText.getMeasuredHeight();
        measureWrapped(this.subLabelText);
        this.subLabelWidth = this.subLabelText.getMeasuredWidth();
        this.subLabelHeight = this.subLabelText.getMeasuredHeight();
        measureWrapped(this.countText);
        this.countWidth = this.countText.getMeasuredWidth();
        this.countHeight = this.countText.getMeasuredHeight();
        measureWrapped(this.titleText);
        this.titleWidth = this.titleText.getMeasuredWidth();
        this.titleHeight = this.titleText.getMeasuredHeight();
        measureWrapped(this.arrowView);
        this.arrowWidth = this.arrowView.getMeasuredWidth();
        this.arrowHeight = this.arrowView.getMeasuredHeight();
        measureWrapped(this.moreView);
        this.moreWidth = this.moreView.getMeasuredWidth();
        this.moreHeight = this.moreView.getMeasuredHeight();
        this.bottomOffset = 1;
        // Height is the cover slot plus padding above and below, plus the 1 px badge strip.
        // Example: coverSize 120 and padding 30 give 120 + 60 + 1 = 181 px.
        this.measuredHeight = (this.coverSize + (this.padding * 2)) + 1;
        // Width left for the title between the cover slot and the more view.
        int titleRemainWidth = (((this.measuredWidth - this.coverSize) - this.arrowWidth) -
                this.moreWidth) - this.spacing - this.smallSpacing - this.padding - this.leftMargin;
        // A title wider than the budget, say 900 px, is measured again at exactly 780 px with its
        // natural height. A narrower title keeps its natural size.
        if (this.titleWidth > titleRemainWidth) {
            measureExactly(this.titleText, titleRemainWidth, this.titleHeight);
            this.titleWidth = titleRemainWidth;
        }
        // The icon and cover image get a square of iconSize, and the avatar a square of coverSize,
        // whatever their content reports.
        measureExactly(this.leftIcon, this.iconSize, this.iconSize);
        measureExactly(this.coverImage, this.iconSize, this.iconSize);
        measureExactly(this.avatar, this.coverSize, this.coverSize);
        // Must follow all measurements above, because layoutRects reads the cached child widths
        // and heights.
        layoutRects();
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    private void layoutRects() {
        this.bounds.top = 0;
        this.bounds.left = 0;
        this.bounds.right = this.measuredWidth;
        this.bounds.bottom = this.measuredHeight;
        this.coverRect.top = this.padding;
        this.coverRect.bottom = this.padding + this.coverSize;
        this.coverRect.left = this.leftMargin;
        this.coverRect.right = this.leftMargin + this.coverSize;
        // The icon is centred inside the cover slot. Example: coverSize 120, iconSize 80 and
        // padding 30 give top 30 + 20 = 50 and left leftMargin + 20.
        this.iconRect.top = this.coverRect.top + ((this.coverSize - this.iconSize) / 2);
        this.iconRect.bottom = this.iconRect.top + this.iconSize;
        this.iconRect.left = this.leftMargin + ((this.coverSize - this.iconSize) / 2);
        this.iconRect.right = this.iconRect.left + this.iconSize;
        // The label and sub-label form one stack, vertically centred on the icon. If the two texts
        // together are taller than iconSize, the offset is negative and the stack starts above the
        // icon.
        this.labelRect.top = this.iconRect.top + (((this.iconSize - this.labelHeight) - this
                .subLabelHeight) / 2);
        this.labelRect.left = this.coverRect.right + this.spacing;
        this.labelRect.bottom = this.labelRect.top + this.labelHeight;
        this.labelRect.right = this.labelRect.left + this.labelWidth;
        this.subLabelRect.left = this.labelRect.left;
        this.subLabelRect.top = this.labelRect.bottom;
        this.subLabelRect.bottom = this.subLabelRect.top + this.subLabelHeight;
        this.subLabelRect.right = this.subLabelRect.left + this.subLabelWidth;
        this.smallIconRect.top = this.iconRect.top;
        this.smallIconRect.left = this.iconRect.left;
        this.smallIconRect.bottom = this.iconRect.bottom;
        this.smallIconRect.right = this.iconRect.right;
        // The title and update line are centred on the icon the same way as the label stack. They
        // start at the same x as the labels, since both rects begin at coverRect.right + spacing.
        this.titleRect.top = this.iconRect.top + (((this.iconSize - this.titleHeight) - this
                .countHeight) / 2);
        this.titleRect.left = this.coverRect.right + this.spacing;
        this.titleRect.bottom = this.titleRect.top + this.titleHeight;
        // labelRect.left equals titleRect.left here, so the right edge is the title start plus its
        // possibly clamped width.
        this.titleRect.right = this.labelRect.left + this.titleWidth;
        this.countRect.left = this.titleRect.left;
        this.countRect.top = this.titleRect.bottom;
        this.countRect.right = this.countRect.left + this.countWidth;
        this.countRect.bottom = this.countRect.top + this.countHeight;
        // The arrow is vertically centred on the full card height and right-aligned padding pixels
        // from the right edge. The "more" view then sits flush against the arrow's left side.
        this.arrowRect.top = ((this.measuredHeight - this.arrowHeight) / 2);
        this.arrowRect.bottom = this.arrowRect.top + this.arrowHeight;
        this.arrowRect.right = this.measuredWidth - this.padding;
        this.arrowRect.left = this.arrowRect.right - this.arrowWidth;
        this.moreRect.top = (this.measuredHeight - this.moreHeight) / 2;
        this.moreRect.bottom = this.moreRect.top + this.moreHeight;
        this.moreRect.right = this.arrowRect.left;
        this.moreRect.left = this.moreRect.right - this.moreWidth;
        // The badge rect is the bottom strip of height bottomOffset across the full card width.
        this.badgeRect.bottom = this.measuredHeight;
        this.badgeRect.left = 0;
        this.badgeRect.right = this.measuredWidth;
        this.badgeRect.top = this.measuredHeight - this.bottomOffset;
    }

    // Appends the episode text, styled bold, coloured and at 13dp, after the title.
    private SpannableString buildTitle(String title, int episode) {
        String suffix = getResources().getString(R.string.mine_level, episode);
        // The start index skips the title and the three-space separator, so the spans cover
        // exactly the suffix. Example: a 3-character title and a 5-character suffix give spans
        // from 6 to 11.
        int start = title.length() + 3;
        int end = start + suffix.length();
        SpannableString ss = new SpannableString(title + "   " + suffix);
        // Episodes below 5 use one colour; episode 5 and above use the other.
        int color = episode < 5 ? getResources().getColor(com.sysato.comic.base.ui.R.color.d) :
                getResources().getColor(com.sysato.comic.base.ui.R.color.e);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public HistoryCardView(Context context) {
        // Delegates with null attributes, so both construction paths share the two-argument
        // constructor.
        this(context, null);
    }

    public HistoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
