/*
 * A clickable white row with a left icon, a title, an optional right-side text, a right arrow and
 * a bottom divider, measured and placed by hand. arrangeContent measures each child unconstrained
 * and caches its size, onMeasure re-measures each child at exactly those cached sizes, and
 * onLayoutContent turns them into rectangles that onLayout applies. The setters change content;
 * setRightText also asks for a relayout.
 */
package com.bravovio.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.community.R;

/**
 * 发贴的每一个选择项
 *
 */
public class SendPostItem extends BaseViewGroup {

	public SendPostItem(Context context) {
		this(context, null);
	}

	public SendPostItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_send_post_item, this);
		iconView = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		lineView = findViewById(R.id.line);
		arrowView = (ImageView) findViewById(R.id.arrow);
		rightTextView = (TextView) findViewById(R.id.right_text);

		// 设置背景色为白色
		setBackgroundColor(Color.WHITE);
		// 设置波浪效果
		TypedArray ripple = context.obtainStyledAttributes(new int[] {R.attr.selectableItemBackgroundBorderless});
		// Uses the theme's borderless selectable background as the foreground so a press ripple
		// draws over the content; the TypedArray is recycled once the drawable is read.
		Drawable foregroundDrawable = ripple.getDrawable(0);
		ripple.recycle();
		setForeground(foregroundDrawable);
		setClickable(true);
	}

	// 左边图标
	private Rect iconRect;
	/**
	 * Used as the icon's width, while iconSizeCopy is its height; both take the same dimension
	 * value.
	 */
	private int iconSize;
	private int iconSizeCopy;
	private ImageView iconView;

	// 中部文字
	private TextView titleView;
	private Rect titleRect;

	private TextView rightTextView;
	private Rect rightTextRect;
	/**
	 * Resource id that setRightText falls back to on empty text; 0 means no fallback, and only
	 * setItem sets it.
	 */
	private int defaultRightTextRes;

	// 底部分隔线
	public View lineView;
	/**
	 * Values for lineMode, read in onLayoutContent to choose where the divider starts.
	 */
	public static final int line_mode_no_line = 0; // 没有底部分隔线
	public static final int line_mode_line = 1; // 有底部分隔线
	private Rect lineRect;
	private int lineMode = line_mode_line; // 默认有底部分隔线

	// 最右侧箭头
	public ImageView arrowView;
	private Rect arrowRect;

	// 分隔线高度
	private int lineHeight;

	// 整个组件的左右内边距
	private int padding;

	// 整个组件的高度
	private int totalHeight;

	private int titleWidth;
	private int titleHeight;
	private int rightTextWidth;
	private int rightTextHeight;

	private int arrowWidth;
	private int arrowHeight;

	private int lineWidth;

	@Override
	public void arrangeContent() {
		// 左右内边距
		padding = paddingXXLarge;

		// 设置左侧图标大小
		iconSize = getResources().getDimensionPixelSize(R.dimen.send_post_item_icon_size);
		iconSizeCopy = iconSize;

		// 测量右侧文字
		measureUnspecified(rightTextView);
		rightTextWidth = rightTextView.getMeasuredWidth();
		rightTextHeight = rightTextView.getMeasuredHeight();

		// 测量中部文字
		measureUnspecified(titleView);
		titleWidth = titleView.getMeasuredWidth();
		titleHeight = titleView.getMeasuredHeight();

		// 测量底部分隔线
		measureUnspecified(lineView);
		// Takes the group's own measured width rather than the line's, so the divider can span the
		// row.
		lineWidth = measuredWidth;
		lineHeight = lineView.getMeasuredHeight();

		// 测量最右侧箭头
		arrowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		arrowWidth = arrowView.getMeasuredWidth();
		arrowHeight = arrowView.getMeasuredHeight();

		// Height is the icon height plus padding above and below, e.g. a 24 px icon with 16 px
		// padding gives 56 px.
		totalHeight = iconSizeCopy + padding * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureView(iconView, iconSize, iconSizeCopy);
		measureView(titleView, titleWidth, titleHeight);
		measureView(rightTextView, rightTextWidth, rightTextHeight);
		measureView(lineView, lineWidth, lineHeight);

		arrowView.measure(MeasureSpec.makeMeasureSpec(arrowWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(arrowHeight, MeasureSpec.EXACTLY));

		// Width is always the screen width, whatever widthMeasureSpec allows.
		setMeasuredDimension(screenWidth, totalHeight);
	}

	@Override
	public void initViews() {
		iconRect = new Rect();
		titleRect = new Rect();
		lineRect = new Rect();
		arrowRect = new Rect();
		rightTextRect = new Rect();
	}

	@Override
	public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
		// 左侧图标与标题
		iconRect.left = padding;
		iconRect.right = iconRect.left + iconSize;
		// Centres the icon vertically: with a height of 56 and an icon of 24 the top is (56 - 24)
		// / 2 = 16.
		iconRect.top = (totalHeight - iconSizeCopy) / 2;
		iconRect.bottom = iconRect.top + iconSizeCopy;

		titleRect.left = iconRect.right + padding;
		titleRect.right = titleRect.left + titleWidth;
		titleRect.top = (totalHeight - titleHeight) / 2;
		titleRect.bottom = titleRect.top + titleHeight;

		// 底部分隔线
		switch (lineMode) {
			// In mode 0 the divider is inset to start under the title; in mode 1 it runs from the
			// left edge.
			case line_mode_no_line:
				lineRect.right = measuredWidth;
				lineRect.left = titleRect.left;
				break;
			case line_mode_line:
				lineRect.right = measuredWidth;
				lineRect.left = 0;
				break;
		}
		lineRect.bottom = totalHeight;
		// Top is measured up from the bottom so the divider sits flush on the row's bottom edge.
		lineRect.top = lineRect.bottom - lineHeight;

		// 最右侧箭头
		arrowRect.right = this.measuredWidth - padding;
		arrowRect.left = arrowRect.right - arrowWidth;
		arrowRect.top = (totalHeight - arrowHeight) / 2;
		arrowRect.bottom = arrowRect.top + arrowHeight;

		// 右侧文字
		rightTextRect.right = arrowRect.left - padding;
		rightTextRect.left = rightTextRect.right - rightTextWidth;
		rightTextRect.top = (totalHeight - rightTextHeight) / 2;
		rightTextRect.bottom = rightTextRect.top + rightTextHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned only after the base layout has run, using the rectangles filled
		// by onLayoutContent.
		super.onLayout(changed, l, t, r, b);

		layoutView(iconView, iconRect);
		layoutView(titleView, titleRect);
		layoutView(lineView, lineRect);
		layoutView(arrowView, arrowRect);
		layoutView(rightTextView, rightTextRect);
	}

	/**
	 * 设置一个带默认值的item
	 */
	public void setItem(final int iconRes, final int titleRes, final int lineMode, final int rightTextRes) {
		// lineMode is read only during layout, so the new mode takes effect at the next layout
		// pass.
		this.lineMode = lineMode;
		iconView.setImageResource(iconRes);
		titleView.setText(getContext().getString(titleRes));
		rightTextView.setText(getContext().getString(rightTextRes));
		defaultRightTextRes = rightTextRes;
	}

	/**
	 * 设置一个没有值的item
	 */
	public void setItemNoValue(final int iconRes, final int titleRes, final int lineMode) {
		this.lineMode = lineMode;
		iconView.setImageResource(iconRes);
		titleView.setText(getContext().getString(titleRes));
		// defaultRightTextRes is left unchanged here, so a default from an earlier setItem call
		// still applies in setRightText.
		rightTextView.setText("");
	}

	/**
	 * 设置右侧文字
	 */
	public void setRightText(String rightText) {
		// Fallback order: the given text, else the default resource string, else empty; e.g. null
		// with a default set shows the default.
		if (!TextUtils.isEmpty(rightText)) {
			rightTextView.setText(rightText);
		} else if (defaultRightTextRes != 0) {
			rightTextView.setText(getContext().getString(defaultRightTextRes));
		} else {
			rightTextView.setText("");
		}
		// The right text's cached width drives its placement, so the row is relaid out after the
		// text changes.
		forceRelayout();
	}

}
