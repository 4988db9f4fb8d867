/*
 * Compound panel with either an icon or a wider big icon on top, a header view behind the content
 * frame, and an optional cancel button centered below. onMeasure derives all sizes from the width
 * and stores the rects through layoutRects, and onLayout places each child in its rect.
 * Measurement is cached: sizes are recomputed only while the stored width or height is zero. The
 * setters that change icon or cancel visibility call resetLayout afterwards.
 */
package app.dialog4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysato.comic.base.ui.R;

import view.BaseCompoundView;

public class MessagePanelView extends BaseCompoundView {
    private int topGap;
    private int buttonGap;

    private int bigIconWidth;
    private int bigIconHeight;
    private ImageView bigIconView;

    private int iconWidth;
    private int iconHeight;
    private ImageView iconView;

    private int cancelWidth;
    private int cancelHeight;
    private ImageView cancelButton;
    private int contentWidth;
    private int contentHeight;
    private FrameLayout contentFrame;

    private int sideMargin;
    private int sideInset;

    private int headerWidth;
    private int headerHeight;
    private View headerView;

    private Rect headerRect;
    private Rect iconRect;
    private Rect bigIconRect;
    private Rect cancelRect;
    private Rect contentRect;

    public MessagePanelView(Context context) {
        super(context);
    }

    @Override
    public void initSpacing(Context context) {
        buttonGap = (int) context.getResources().getDimension(R.dimen.n);
        sideInset = (int) context.getResources().getDimension(R.dimen.f);
    }

    @Override
    public void initRects(Context context) {
        headerRect = new Rect();
        iconRect = new Rect();
        bigIconRect = new Rect();
        cancelRect = new Rect();
        contentRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        iconWidth = (int) context.getResources().getDimension(R.dimen.A);
        iconHeight = (int) context.getResources().getDimension(R.dimen.A);
        // Used as the header's extension above the content when the small icon shows; with
        // iconHeight 100 it is 40.
        topGap = iconHeight * 2 / 5;

        sideMargin = (int) context.getResources().getDimension(R.dimen.C);
    }

    @Override
    public void initViews(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(context).inflate(R.layout.p, this);
        headerView = findViewById(R.id.K);
        bigIconView = (ImageView) findViewById(R.id.L);
        iconView = (ImageView) findViewById(R.id.R);
        cancelButton = (ImageView) findViewById(R.id.O);
        contentFrame = (FrameLayout) findViewById(R.id.Q);
    }

    /**
     * The rects derive from measured sizes, so this is called only at the end of onMeasure.
     * offsetTop is how far the header reaches above the top of the content.
     */
    private void layoutRects(int offsetTop) {
        /**
         * 因为不存在一个Icon和一个BigIcon同时显示的情况,
         * 所以，Icon和BigIcon始终使用同一个
         */
        iconRect.top = 0;
        iconRect.left = (measuredWidth - iconWidth) / 2;
        iconRect.right = iconRect.left + iconWidth;
        iconRect.bottom = iconHeight;

        /**
         * bigIcon
         */
        bigIconRect.top = 0;
        bigIconRect.right = measuredWidth;
        bigIconRect.left = measuredWidth - bigIconWidth;
        bigIconRect.bottom = bigIconHeight;
        // The content starts under whichever icon is visible; the big icon's rect is filled in
        // either case.
        int bottom = bigIconView.getVisibility() == VISIBLE ? bigIconRect.bottom : iconRect.bottom;

        /**
         * Header
         */
        headerRect.top = bottom - offsetTop;
        headerRect.left = 0;
        headerRect.right = headerWidth;
        headerRect.bottom = headerRect.top + headerHeight;

        /**
         * content
         */
        contentRect.top = bottom;
        contentRect.left = 0;
        contentRect.right = contentWidth;
        contentRect.bottom = contentRect.top + contentHeight;

        if (cancelButton.getVisibility() == VISIBLE) {
            /**
             * Cancel
             */
            cancelRect.top = headerRect.top + headerHeight + buttonGap;
            cancelRect.left = (measuredWidth - cancelWidth) / 2;
            cancelRect.right = cancelRect.left + cancelWidth;
            cancelRect.bottom = cancelRect.top + cancelHeight;
        } else {
            /**
             * cancel 不显示
             */
            cancelRect.top = 0;
            cancelRect.left = 0;
            cancelRect.right = 0;
            cancelRect.bottom = 0;
        }
    }

    public void setCancelListener(OnClickListener clickListener) {
        setCancelButton(null, clickListener);
    }

    /**
     * A null listener hides the button. Otherwise data goes into the button's tag, so the listener
     * can read it from the clicked view.
     */
    public void setCancelButton(Object data, OnClickListener listener) {
        if (listener != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setTag(data);
            cancelButton.setOnClickListener(listener);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // 重置布局
        resetLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChild(headerView, headerRect);
        layoutChild(bigIconView, bigIconRect);
        layoutChild(iconView, iconRect);
        layoutChild(cancelButton, cancelRect);
        layoutChild(contentFrame, contentRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are computed once and reused while both cached dimensions are nonzero, so later
        // spec changes are ignored until those values are cleared.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            bigIconWidth = measuredWidth - sideInset;
            // The big icon's height is derived from its width: measuredWidth 800 and sideInset 60
            // give 740 by 273 after truncation.
            bigIconHeight = (int) (bigIconWidth / 2.7027028f);
            contentWidth = measuredWidth;

            // The content gets the full width exactly and an unspecified height, so its measured
            // height follows its children.
            contentFrame.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = contentFrame.getMeasuredHeight();

            measureWrapped(cancelButton);
            cancelWidth = cancelButton.getMeasuredWidth();
            cancelHeight = cancelButton.getMeasuredHeight();

            // The header extends above the content by sideMargin under the big icon and by topGap
            // under the small icon.
            int gap;
            if (bigIconView.getVisibility() == VISIBLE) {
                gap = sideMargin;
            } else {
                gap = topGap;
            }
            headerWidth = measuredWidth;
            headerHeight = contentHeight + gap;

            /**
             * 因为不存在一个Icon和一个BigIcon同时显示的情况,
             * 所以，Icon和BigIcon始终使用同一个
             */
            int offset;
            if (bigIconView.getVisibility() == VISIBLE) {
                offset = bigIconHeight;
            } else {
                offset = iconHeight;
            }

            // The total height is the visible icon's height plus the content, plus the cancel
            // button and its gap only when the button is shown.
            if (cancelButton.getVisibility() == VISIBLE) {
                measuredHeight = contentHeight + offset + cancelHeight + buttonGap;
            } else {
                measuredHeight = contentHeight + offset;
            }

            measureExactly(headerView, headerWidth, headerHeight);
            measureExactly(bigIconView, bigIconWidth, bigIconHeight);
            measureExactly(iconView, iconWidth, iconHeight);
            measureExactly(cancelButton, cancelWidth, cancelHeight);
            measureExactly(contentFrame, contentWidth, contentHeight);

            layoutRects(gap);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setBigIconResource(int resId) {
        iconView.setVisibility(View.GONE);
        bigIconView.setVisibility(View.VISIBLE);
        bigIconView.setImageResource(resId);

        resetLayout();
    }

    /**
     * Replaces any earlier content view in the frame.
     */
    public void setContentView(View contentView) {
        contentFrame.removeAllViews();
        contentFrame.addView(contentView);
    }

    /**
     * Hides the big icon, so measurement and layout switch to the small icon's height and topGap.
     */
    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        bigIconView.setVisibility(View.GONE);

        resetLayout();
    }
}
