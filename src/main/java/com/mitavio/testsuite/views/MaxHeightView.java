/*
 * Relative layout whose height is capped during measurement. The cap is fixed once in the
 * constructor, either from a dimension attribute or, when that is absent or not positive, from a
 * ratio of the default display's height. onMeasure then lowers the parent's height spec to that
 * cap before the normal relative layout pass runs.
 */
package com.mitavio.testsuite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mitavio.testsuite.R;

public class MaxHeightView extends RelativeLayout {

    public float maxHeight;
    public float heightRatio;
    public Context context;

	public MaxHeightView(Context context) {
        this(context, null);
	}

	public MaxHeightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        maxHeight = 0f;
        heightRatio = 0.4f;
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.adts_maxHeightView);
        // Only attributes actually set in XML are visited, so any unset ones keep the defaults
        // above: a ratio of 0.4 and a cap of 0.
        int num = a.getIndexCount();
        for (int i = 0; i < num; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.adts_maxHeightView_adts_maxHeightRatio) {
                heightRatio = a.getFloat(attr, 0.4f);
            } else if (attr == R.styleable.adts_maxHeightView_adts_maxHeightDimen) {
                maxHeight = a.getDimension(attr, 0);
            }
        }
        a.recycle();
        // A non-positive cap means no usable dimension was given, so it is derived instead: a 0.4
        // ratio on a 2000 px display gives 800 px. It is not recomputed if the display changes
        // later.
        if (maxHeight <= 0) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            int screenHeight = wm.getDefaultDisplay().getHeight();
			maxHeight = heightRatio * screenHeight;
        }
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For example, with a cap of 800 an exact spec of 1000 becomes exactly 800, while an exact
        // 600 is left unchanged.
        if (mode == MeasureSpec.EXACTLY){
            //match_parent or exact value
            measureHeight = measureHeight > maxHeight ? (int) maxHeight : measureHeight;
        }else if (mode == MeasureSpec.UNSPECIFIED){
            measureHeight = (int) maxHeight;
            mode = MeasureSpec.AT_MOST;
        }else if (mode == MeasureSpec.AT_MOST){
            //wrap_content
            measureHeight = measureHeight > maxHeight ? (int) maxHeight : measureHeight;
        }
        // The parent's mode is kept, except that an unspecified mode becomes at-most, and the size
        // is lowered to the cap. The cap is truncated to whole pixels.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
