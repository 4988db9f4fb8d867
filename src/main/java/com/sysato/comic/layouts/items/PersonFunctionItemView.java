/*
 * Draws one list row with a square icon on the left, a name beside it, a prompt icon at the right
 * edge with a prompt text to its left, and a one-pixel line along the bottom under the name. The
 * init hooks read the display width and the paddings, create the bounds rects and inflate the
 * children. onMeasure computes sizes and bounds once into its own viewWidth and viewHeight, then
 * re-measures and re-places the prompt text on every pass, and onLayout applies the rects. setData
 * and the setPrompt and setExpireTime methods fill in text, image, colors and visibility from
 * outside.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import app.comic.util2.DateFormatter;
import view.BaseCompoundView;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.models.ApiMyCenterResult;
import com.bravovio.image.ImageLoader;

public class PersonFunctionItemView extends BaseCompoundView {
    private ImageView coverView;
    private ImageView promptView;
    private ImageView lineView;
    private TextView nameView;
    private TextView promptTitleView;


    private Rect coverBounds;
    private Rect nameBounds;
    private Rect spareBounds;
    private Rect lineBounds;
    private Rect promptTitleBounds;
    private Rect promptBounds;
    private Rect rightIconBounds;

    private int coverPaddingLeft;
    private int coverPaddingTop;
    private int namePaddingLeft;
    private int coverPaddingBottom;
    private int promptPaddingRight;
    private int promptTitlePaddingRight;


    private int coverWidth;
    private int coverHeight;
    private int nameWidth;
    private int nameHeight;
    private int lineWidth;
    private int lineHeight;
    private int promptTitleWidth;
    private int promptTitleHeight;
    private int promptWidth;
    private int promptHeight;
    private int rightIconWidth;
    private int rightIconHeight;
    private int smallPadding;
    private int viewWidth;
    private int viewHeight;

    public PersonFunctionItemView(Context context) {
        this(context, null);
    }

    public PersonFunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.list_item_selector);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes and bounds are computed once, and later passes reuse them, except for the prompt title.
        if (viewWidth == 0 || viewHeight == 0) {
            // Order matters. The line width uses coverWidth, and measurePromptTitle reads
            // coverWidth, nameWidth and promptWidth, so it must come after computeCoverSize,
            // measureName and measurePrompt.
            computeCoverSize();
            measureName();
            computeLineWidth();
            measurePrompt();
            measurePromptTitle();
            // Height is the padded cover plus the line: 20 + 20 + 86 + 1 = 127 for a width of
            // 1080.
            viewHeight = coverPaddingTop + coverPaddingBottom + coverHeight + lineHeight;
            layoutCover();
            layoutName();
            layoutRightIcon();
            layoutLine();
            // layoutPrompt must come before layoutPromptTitle, whose right edge is taken from the
            // prompt icon's left edge.
            layoutPrompt();
            layoutPromptTitle();
        }
        // These calls are outside the cached block. The prompt title is measured and placed on
        // every pass, so text set later gets its own size, even when the rest is skipped.
        measurePromptTitle();
        layoutPromptTitle();
        measureExactly(promptTitleView, promptTitleWidth, promptTitleHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        coverView.layout(coverBounds.left, coverBounds.top, coverBounds.right, coverBounds.bottom);
        nameView.layout(nameBounds.left, nameBounds.top, nameBounds.right, nameBounds.bottom);
        lineView.layout(lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom);
        promptTitleView.layout(promptTitleBounds.left, promptTitleBounds.top, promptTitleBounds.right, promptTitleBounds.bottom);
        promptView.layout(promptBounds.left, promptBounds.top, promptBounds.right, promptBounds.bottom);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_person_function_item_view, this);
        promptTitleView = (TextView) findViewById(R.id.person_prompt_title_view);
        coverView = (ImageView) findViewById(R.id.person_funtion_image);
        nameView = (TextView) findViewById(R.id.person_funtion_text);
        lineView = (ImageView) findViewById(R.id.person_function_line_view);
        promptView = (ImageView) findViewById(R.id.person_prompt_view);
    }

    @Override
    public void initSizes(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // The row width is the full display width, not the width the parent offers.
        viewWidth = metrics.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        coverPaddingLeft = (int) resources.getDimension(R.dimen.person_function_cover_padding_left);
        coverPaddingTop = (int) resources.getDimension(R.dimen.person_function_cover_padding_top);
        coverPaddingBottom = (int) resources.getDimension(R.dimen.person_function_cover_padding_bottom);
        namePaddingLeft = (int) resources.getDimension(R.dimen.person_function_name_padding_left);
        promptPaddingRight = (int) resources.getDimension(R.dimen.person_function_prompt_padding_right);
        promptTitlePaddingRight = (int) resources.getDimension(R.dimen.person_function_prompt_title_padding_right);
        smallPadding = (int) resources.getDimension(R.dimen.padding_small);
    }

    @Override
    public void initRects(Context context) {
        coverBounds = new Rect();
        nameBounds = new Rect();
        spareBounds = new Rect();
        lineBounds = new Rect();
        promptTitleBounds = new Rect();
        promptBounds = new Rect();
        rightIconBounds = new Rect();
    }

    private void computeCoverSize() {
        // The icon is a square eight percent of the row width: 1080 gives 86 after truncation.
        coverWidth =  (int)(viewWidth * 0.1 * 0.8);
        coverHeight = coverWidth;
    }


    private void measurePromptTitle() {
        promptTitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        promptTitleWidth = promptTitleView.getMeasuredWidth();
        // Capped at two thirds of the width, or at the room right of the name if less, minus twice
        // the title's right padding and the dot, so it never covers the name.
        // Example: width 1080, padding 12 and dot 20 give 720 - 24 - 20 = 676.
        int nameRight = coverPaddingLeft + namePaddingLeft + coverWidth + nameWidth;
        int maxWidth = Math.min((viewWidth << 1) / 3, viewWidth - promptPaddingRight - nameRight) - (promptTitlePaddingRight << 1) - promptWidth;
        // Shorter text keeps its natural width; only text wider than the cap is cut to it.
        if (promptTitleWidth > maxWidth) {
            promptTitleWidth = maxWidth;
        }
        // Height stays the natural height from the unspecified measure, even when the width is
        // capped.
        promptTitleHeight = promptTitleView.getMeasuredHeight();
    }

    private void measurePrompt() {
        Drawable drawable = promptView.getDrawable();
        // The prompt view must already hold a drawable from the layout, since a null one throws
        // here. The icon is sized by its drawable's intrinsic size, not by measuring the view.
        promptWidth = drawable.getIntrinsicWidth();
        promptHeight = drawable.getIntrinsicHeight();
    }

    private void measureName() {
        nameView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        nameHeight = nameView.getMeasuredHeight();
        nameWidth = nameView.getMeasuredWidth();
    }

    private void computeLineWidth() {
        // Right-aligned in layoutLine, so the line starts at the name's left edge: 1080 - 20 - 20
        // - 86 = 954.
        lineWidth = viewWidth - coverPaddingLeft - namePaddingLeft - coverWidth;
        lineHeight = 1;
    }

    private void layoutPromptTitle() {
        // The prompt text ends promptTitlePaddingRight left of the prompt icon and is centered in
        // the row height. With viewHeight 127 and a text 40 high, its top is (127 - 40) >> 1 = 43.
        promptTitleBounds.right = promptBounds.left - promptTitlePaddingRight;
        promptTitleBounds.left = promptTitleBounds.right - promptTitleWidth;
        promptTitleBounds.top = viewHeight - promptTitleHeight >> 1;
        promptTitleBounds.bottom = promptTitleBounds.top + promptTitleHeight;
    }

    private void layoutPrompt() {
        // The prompt icon sits promptPaddingRight in from the right edge and is centered in the
        // row height.
        promptBounds.right = viewWidth - promptPaddingRight;
        promptBounds.left = promptBounds.right - promptWidth;
        promptBounds.top = viewHeight - promptHeight >> 1;
        promptBounds.bottom = promptBounds.top + promptHeight;
    }

    private void layoutCover() {
        coverBounds.left = coverPaddingLeft;
        coverBounds.right = coverBounds.left + coverWidth;
        coverBounds.top = coverPaddingTop;
        coverBounds.bottom = coverBounds.top + coverHeight;
    }

    private void layoutName() {
        // The name starts namePaddingLeft past the cover: 20 + 20 + 86 = 126.
        nameBounds.left = coverPaddingLeft + namePaddingLeft + coverWidth;
        nameBounds.right = nameBounds.left + nameWidth;
        // Centers the name on the cover, not on the row: a cover from 20 with height 86 and a name
        // 40 high give a top of 20 + 23 = 43.
        nameBounds.top = coverBounds.top + (coverHeight - nameHeight >> 1);
        nameBounds.bottom = nameBounds.top + nameHeight;
    }

    private void layoutRightIcon() {
        rightIconBounds.left = nameBounds.right + smallPadding;
        rightIconBounds.right = rightIconBounds.left + rightIconWidth;
        rightIconBounds.top = viewHeight - rightIconHeight >> 1;
        rightIconBounds.bottom = rightIconBounds.top + rightIconHeight;
    }

    private void layoutLine() {
        lineBounds.right = viewWidth;
        lineBounds.left = lineBounds.right - lineWidth;
        // The line occupies the last pixel row, from viewHeight - 1 to viewHeight.
        lineBounds.bottom = viewHeight;
        lineBounds.top = lineBounds.bottom - lineHeight;
    }

    public final void setPromptTitleText(String text) {
        promptTitleView.setText(text);
    }

    public final void setPromptTitleText(SpannableString text) {
        promptTitleView.setText(text);
    }

    /**
     * Takes a string resource id rather than text.
     */
    public final void setPromptTitleText(int stringID) {
        promptTitleView.setText(stringID);
    }

    /**
     * Takes a color value; setPromptTitleTextColor below takes a color resource id and resolves
     * it.
     */
    public final void setPromptTextColor(int color) {
        promptTitleView.setTextColor(color);
    }

    public final void setIcon(int resId, ImageView view) {
        // Loads the resource into whichever ImageView is passed, not only this row's children.
        loadDrawable(resId, view);
    }

    public final TextView getNameView() {
        return nameView;
    }

    public final ImageView getCoverView() {
        return coverView;
    }

    public final void setPromptTitleTextColor(int color) {
        promptTitleView.setTextColor(getResources().getColor(color));
    }

    public final void setData(ApiMyCenterResult.ApiMyCenterItem item) {
        // An empty field leaves the previous text or image in place, so a reused row keeps its old
        // value for any field the item leaves empty.
        if (!TextUtils.isEmpty(item.title)) {
            nameView.setText(item.title);
        }
        if (!TextUtils.isEmpty(item.description)) {
            promptTitleView.setText(item.description);
        }
        if (!TextUtils.isEmpty(item.image)) {
            ImageLoader.loadImage(item.image, coverView, R.mipmap.app_icon);
        }
        // The prompt icon shows only when the item was updated after the time
        // AppHelper.getReadTime returns for its id; an equal time hides it.
        long lastTime = AppHelper.getReadTime(context,item.id);
        setPrompt(item.updateTime > lastTime);
    }

    public final void setPrompt(int count) {
        // A positive count shows both the prompt icon and the formatted count text; zero or a
        // negative count hides both.
        if (count > 0) {
            setPrompt(true);
            promptTitleView.setText(context.getResources().getString(R.string.person_prompt_text, count));
            promptTitleView.setVisibility(VISIBLE);
        } else {
            promptTitleView.setVisibility(GONE);
            setPrompt(false);
        }
    }

    public final void setPrompt(boolean isSet) {
        if (isSet) {
            promptView.setVisibility(VISIBLE);
        } else {
            promptView.setVisibility(GONE);
        }
    }

    public final void setExpireTime(long expireTime) {
        // A positive expiry time colors the prompt gray and shows the formatted date. Otherwise
        // only the color turns green and the existing text stays.
        if (expireTime > 0) {
            setPromptTextColor(getResources().getColor(R.color.person_sign_gray_color));
            promptTitleView.setText(getResources().getString(R.string.person_month_card_last_text, DateFormatter.formatTimestamp(expireTime)));
        } else {
            setPromptTextColor(getResources().getColor(R.color.green_text_color));
        }
    }
}
