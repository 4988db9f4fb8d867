package app.comic.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sysato.comic.R;
import com.sysato.comic.layouts.items.SystemMessageItemBackView;
import com.sysato.comic.layouts.items.SystemMessageItemFontView;

/**
 * A message row of a SwipeListView: the front part (the message) lies over the back part (its
 * delete button) at the row's right end, which shows when the front is swiped to the left.
 */
public class MessageItemView2 extends FrameLayout {
    private final SystemMessageItemFontView frontView;
    private final SystemMessageItemBackView backView;

    public MessageItemView2(Context context) {
        super(context);
        backView = new SystemMessageItemBackView(context, null);
        frontView = new SystemMessageItemFontView(context, null);
        frontView.setId(R.id.swipelist_frontview);
        addView(backView);
        addView(frontView);
    }

    public SystemMessageItemFontView getFrontView() {
        return frontView;
    }

    public SystemMessageItemBackView getBackView() {
        return backView;
    }

    /** Closes the row and lets both parts measure again for the next message. */
    public void reset() {
        frontView.setTranslationX(0);
        frontView.resetLayout();
        backView.resetLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The back part takes the front part's height.
        frontView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = frontView.getMeasuredHeight();
        backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(frontView.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        frontView.layout(0, 0, frontView.getMeasuredWidth(), frontView.getMeasuredHeight());
        backView.layout(width - backView.getMeasuredWidth(), 0, width, backView.getMeasuredHeight());
    }
}
