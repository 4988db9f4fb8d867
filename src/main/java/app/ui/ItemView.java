/*
 * Row view that shows an image, a name, an optional tag and an arrow, placing each child by hand
 * into precomputed rectangles. The overridden init hooks set the padding, allocate the rectangles,
 * fix the width to the screen width and inflate the children; onMeasure relies on all of them.
 * onMeasure sizes the children, derives the row height from the image and computes every
 * rectangle, which onLayout then applies.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.mine.R;

import view.BaseCompoundView;

public class ItemView extends BaseCompoundView {
    private int dividerHeight;
    private ImageView imageView;
    private int imageHeight;
    private Rect imageRect;
    private int imageWidth;
    private int nameHeight;
    private Rect nameRect;
    private TextView nameView;
    private int nameWidth;
    private int padding;
    private TextView tagView;
    private ImageView arrowView;
    private Rect dividerRect;
    private int tagHeight;
    private Rect tagRect;
    private int tagWidth;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        /*
         * 设置背景颜色
         */
        setBackgroundResource(R.drawable.item_view_background);
    }

    /**
     * Positions use the sizes that onMeasure stores, so this has to run after the child
     * measurements there.
     */
    private void layoutChildren() {
        //把上下左右的距离定好
        this.imageRect.top = this.padding;
        imageRect.left = this.padding;
        imageRect.bottom = this.imageHeight + this.padding;
        imageRect.right = this.imageWidth + this.padding;
        nameRect.left = this.imageRect.right + this.padding;
        // Name and tag are centred vertically; a 100 px row with a 40 px name gives a top of (100
        // - 40) / 2 = 30.
        nameRect.top = ((this.measuredHeight - this.nameHeight) / 2);
        nameRect.right = this.nameRect.left + this.nameWidth;
        nameRect.bottom = this.nameRect.top + this.nameHeight;
        // The tag is right-aligned inside the padding: with width 1080, padding 30 and tag width
        // 120, it spans 930 to 1050.
        tagRect.top = ((this.measuredHeight - this.tagHeight) / 2);
        tagRect.right = this.measuredWidth - this.padding;
        tagRect.left = this.tagRect.right - this.tagWidth;
        tagRect.bottom = this.tagRect.top + this.tagHeight;
        // The strip at the bottom starts at the name's left edge, so it is indented past the image
        // and extends to the full width.
        dividerRect.bottom = this.measuredHeight;
        dividerRect.left = this.nameRect.left;
        dividerRect.right = this.measuredWidth;
        dividerRect.top = (this.measuredHeight - this.dividerHeight);
    }

    @Override
    public void initSpacing(Context context) {
        padding = (int) getResources().getDimension(R.dimen.item_view_padding);
    }

    @Override
    public void initRects(Context context) {
        imageRect = new Rect();
        nameRect = new Rect();
        tagRect = new Rect();
        dividerRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width comes from the full display width, not from the parent's measure spec.
        measuredWidth = dm.widthPixels;
    }

    @Override
    public void initViews(Context context) {
        // Inflating into this view attaches the layout's children, and the ids looked up below
        // have to exist in item_view.
        LayoutInflater.from(context).inflate(R.layout.item_view, this);
        imageView = findViewById(R.id.item_image);
        nameView = findViewById(R.id.item_name);
        tagView = findViewById(R.id.item_tag);
        arrowView = findViewById(R.id.item_arrow);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        layoutChild(imageView, imageRect);
        layoutChild(nameView, nameRect);
        layoutChild(tagView, tagRect);
        layoutChild(arrowView, dividerRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at their wrapped size; the incoming measure specs are ignored.
        measureWrapped(imageView);
        imageWidth = imageView.getMeasuredWidth();
        imageHeight = imageView.getMeasuredHeight();
        measureWrapped(nameView);
        nameWidth = nameView.getMeasuredWidth();
        nameHeight = nameView.getMeasuredHeight();
        measureWrapped(tagView);
        tagWidth = tagView.getMeasuredWidth();
        tagHeight = tagView.getMeasuredHeight();
        dividerHeight = 1;
        // Height follows only the image: a 48 px image with 16 px padding gives 48 + 1 + 32 = 81.
        measuredHeight = (imageHeight + dividerHeight + padding * 2);
        layoutChildren();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Unbound rows use INVISIBLE rather than GONE, so the tag still has a measured size and the
     * layout does not shift.
     */
    public void setItemBindState(boolean isBinded) {
        if (isBinded) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.account_bind_bound);
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }
    }

    public void setItemImage(int resDrawable) {
        imageView.setImageResource(resDrawable);
    }

    public void setItemName(int resString) {
        nameView.setText(resString);
    }
}
