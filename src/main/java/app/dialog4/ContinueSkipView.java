/*
 * Compound view that stacks a title, a continue text, a centered hint, a skip text and a checkbox
 * vertically, and saves the checkbox state to ReaderPrefs. The init hooks load spacing, rects and
 * child views. onMeasure then sizes each child, fills their rects through layoutRects and sets the
 * total height, and onLayout places each child in its stored rect. Callers attach actions to the
 * continue and skip texts through the two setters, which forward to the views found in initViews.
 */
package app.dialog4;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.comic.util2.ReaderPrefs;
import com.sysato.comic.comic.R;

import view.BaseCompoundView;

public class ContinueSkipView extends BaseCompoundView implements CompoundButton.OnCheckedChangeListener {
    /**
     * 标题上方的边距
     */
    private int topGap;
    /**
     * Left inset of every left-aligned child. The title, continue and skip widths are the view
     * width minus this inset on both sides.
     */
    private int sideMargin;
    private int headerGap;
    private int hintGap;
    private int checkGap;
    private int continueGap;
    private int skipGap;

    private int titleWidth;
    private int titleHeight;
    private TextView titleView;

    private int continueWidth;
    private int continueHeight;
    private TextView continueView;

    private int skipWidth;
    private int skipHeight;
    private TextView skipView;

    private int hintWidth;
    private int hintHeight;
    private TextView hintView;

    private CheckBox checkBox;
    private int checkWidth;
    private int checkHeight;

    private Rect titleRect;
    private Rect continueRect;
    private Rect skipRect;
    private Rect hintRect;
    private Rect checkRect;

    public ContinueSkipView(Context context) {
        super(context);
    }

    /**
     * Spacing comes from dimension resources cast to int, so fractional pixels are truncated.
     * hintGap and skipGap read the same resource and are equal.
     */
    @Override
    public void initSpacing(Context context) {
        sideMargin = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.l);
        topGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.q);
        headerGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.p);
        hintGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.h);
        checkGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.m);
        continueGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.continue_gap);
        skipGap = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.h);
    }

    @Override
    public void initRects(Context context) {
        titleRect = new Rect();
        continueRect = new Rect();
        skipRect = new Rect();
        hintRect = new Rect();
        checkRect = new Rect();
    }

    /**
     * Left empty because every child size is derived from the measured width in onMeasure.
     */
    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        setBackgroundResource(R.drawable.b);
        LayoutInflater.from(context).inflate(R.layout.d, this);
        titleView = (TextView) findViewById(R.id.Q);
        continueView = (TextView) findViewById(R.id.y);
        skipView = (TextView) findViewById(R.id.P);
        hintView = (TextView) findViewById(R.id.B);
        checkBox = (CheckBox) findViewById(R.id.p);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Checking the box stores false through ReaderPrefs.setSensitivePromptEnabled and unchecking
     * it stores true, so the saved flag is the inverse of the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            ReaderPrefs.setSensitivePromptEnabled(context, false);
        }else{
            ReaderPrefs.setSensitivePromptEnabled(context, true);
        }
    }

    /**
     * Uses only the rects that layoutRects fills at the end of onMeasure; the frame arguments are
     * ignored.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChild(titleView, titleRect);
        layoutChild(continueView, continueRect);
        layoutChild(skipView, skipRect);
        layoutChild(hintView, hintRect);
        layoutChild(checkBox, checkRect);
    }

    /**
     * Builds the rects top to bottom, each starting below the previous one's bottom plus its gap:
     * title, continue, hint, skip, then checkbox. With topGap 20, titleHeight 60 and continueGap
     * 10, the continue text starts at 90.
     */
    private void layoutRects() {
        titleRect.top = topGap;
        titleRect.left = sideMargin;
        titleRect.right = sideMargin + titleWidth;
        titleRect.bottom = titleRect.top + titleHeight;

        continueRect.top = titleRect.bottom + continueGap;
        continueRect.left = sideMargin;
        continueRect.right = sideMargin + continueWidth;
        continueRect.bottom = continueRect.top + continueHeight;

        hintRect.top = continueRect.bottom + hintGap;
        // Only the hint is centered: with measuredWidth 1000 and hintWidth 300, its left edge is
        // 350.
        hintRect.left = (measuredWidth - hintWidth) / 2;
        hintRect.right = hintRect.left + hintWidth;
        hintRect.bottom = hintRect.top + hintHeight;

        skipRect.top = hintRect.bottom + skipGap;
        skipRect.left = sideMargin;
        skipRect.right = sideMargin + skipWidth;
        skipRect.bottom = skipRect.top + skipHeight;

        checkRect.top = skipRect.bottom + checkGap;
        checkRect.left = sideMargin;
        checkRect.right = checkRect.left + checkWidth;
        checkRect.bottom = checkRect.top + checkHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Full-width texts get an exact width and an unspecified height so they can wrap. With
        // width 1000 and sideMargin 40, each is 920 wide.
        titleWidth = measuredWidth - sideMargin * 2;
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        continueWidth = measuredWidth - sideMargin * 2;
        continueView.measure(MeasureSpec.makeMeasureSpec(continueWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        continueHeight = continueView.getMeasuredHeight();

        skipWidth = measuredWidth - sideMargin * 2;
        skipView.measure(MeasureSpec.makeMeasureSpec(skipWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        skipHeight = skipView.getMeasuredHeight();

        // The hint and checkbox widths are read back from their own measurement instead of being
        // derived from the view width.
        measureWrapped(hintView);
        hintWidth = hintView.getMeasuredWidth();
        hintHeight = hintView.getMeasuredHeight();

        measureWrapped(checkBox);
        checkWidth = checkBox.getMeasuredWidth();
        checkHeight = checkBox.getMeasuredHeight();

        // Every child is measured again at the sizes just recorded, so the rects used by onLayout
        // and the children's measured sizes agree.
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(continueView, continueWidth, continueHeight);
        measureExactly(hintView, hintWidth, hintHeight);
        measureExactly(skipView, skipWidth, skipHeight);
        measureExactly(checkBox, checkWidth, checkHeight);

        // Must come after all sizes are known, since every rect is computed from them.
        layoutRects();

        // The height is the sum of the five child heights and six spacing values; the width is the
        // one taken from the spec.
        measuredHeight = titleHeight + continueHeight + hintHeight + skipHeight + checkHeight
                + topGap + headerGap + continueGap + hintGap + skipGap + checkGap;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setContinueClickListener(OnClickListener listener) {
        continueView.setOnClickListener(listener);
    }

    public void setSkipClickListener(OnClickListener listener) {
        skipView.setOnClickListener(listener);
    }
}
