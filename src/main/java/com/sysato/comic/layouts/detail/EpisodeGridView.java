/*
 * Lays out a single row of numbered episode buttons across the screen width. Each button is a
 * TextView with a small ImageView in its top-right corner for a lock or unlock mark. The
 * constructor creates all the children. On the first pass, onMeasure derives sizes and rects from
 * one dimension resource; it measures the children on every pass. onLayout copies the cached rects
 * onto the children. Callers fill buttons through setEpisodeItem and set each button's look
 * through setItemState, which picks colours, background and icon by a numeric state.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemLayout;

public class EpisodeGridView extends BaseItemLayout {

	/**
	 * Parallel arrays indexed by button position; entry i of each array belongs to the same
	 * button.
	 */
	private TextView[] textViews;

	private ImageView[] iconViews;

	private Rect[] itemRects;

	private Context context;

	/**
	 * Used only to divide the width; items never wrap to a second row, and all of them sit at
	 * marginTop.
	 */
	private int columnCount;

	private int itemCount;

	/**
	 * 第一列和最后一列的左右边距
	 */
	private int marginLeft;
	
	/** 
	 * 行上边距 
	 */
	private int marginTop;
	
	private int itemWidth;

	private int itemHeight;
	
	private int iconWidth;
	
	private int iconHeight;

	/**
	 * item 之间的距离
	 */
	private int itemGap;

	private void initItems() {
		// The arrays are allocated only when absent, sized by the itemCount the constructor sets
		// just before this call.
		if (textViews == null) {
			textViews = new TextView[itemCount];
			iconViews = new ImageView[itemCount];
		}
		for (int i = 0; i < itemCount; i++) {
			textViews[i] = new TextView(context);
			textViews[i].setGravity(Gravity.CENTER);
			textViews[i].setTextColor(context.getResources().getColor(
					R.color.button_diversity_unselect_color));
			addView(textViews[i]);
			iconViews[i] = new ImageView(layoutContext);
			iconViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			addView(iconViews[i]);
			// Each button starts in state 2: no icon, and the normal text colours and background.
			setItemState(i, 2);
		}
		itemRects = new Rect[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemRects[i] = new Rect();
		}
	}

	public EpisodeGridView(Context context, int columnCount, int itemCount) {
		super(context);
		this.context = context;
		this.columnCount = columnCount;
		this.itemCount = itemCount;
		initItems();
	}

	@Override
	public void initView(Context context) {

	}

	@Override
	public void initScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics m = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(m);
		screenWidth = m.widthPixels;
	}

	@Override
	public void initAttributes(Context context) {

	}

	@Override
	public void initRects(Context context) {

	}

	@Override
	protected void onMeasure(int by, int bw) {
		// Sizes and rects are computed only while the cached height or the screen width is still
		// zero. Later passes only re-measure the children with the stored sizes.
		if (measuredHeight == 0 || screenWidth == 0) {
			measureItemSizes();
			for (int i = 0; i < itemCount; i++) {
				layoutItemRect(i);
			}
			// The view holds a single row: with the dimension at 10 pixels, each item is 40 high
			// and the view is 10 * 2 + 40 = 60.
			measuredHeight = marginTop * 2 + itemHeight ;
		}
		for (int i = 0; i < itemCount; i++) {
			measureItem(i);
		}
		setMeasuredDimension(screenWidth, measuredHeight);
	}

	private void measureItemSizes() {
		Resources res = context.getResources();
		marginLeft = (int) res
				.getDimension(R.dimen.mission_item_cover_padding_top);
		marginTop = (int) res
				.getDimension(R.dimen.mission_item_cover_padding_top);

		itemGap = (int) res
				.getDimension(R.dimen.mission_item_cover_padding_top);
		// The width left after both outer margins and the gaps between items is split evenly. With
		// screenWidth 1080, all spacing at 10 and five columns, each item is (1080 - 20 - 40) / 5
		// = 204 wide. A columnCount of zero or less skips the division and gives one item the full
		// inner width.
		if (columnCount > 0) {
			itemWidth = (screenWidth - marginLeft * 2 - (columnCount - 1)
					* itemGap)
					/ columnCount;
		} else {
			itemWidth = screenWidth - marginLeft * 2;
		}
		itemHeight = (int) res
				.getDimension(R.dimen.mission_item_cover_padding_top) * 4;

		// The icon is a square two fifths of the item height, so an item 40 high gets a 16 by 16
		// icon.
		iconHeight = itemHeight * 2 / 5;
		iconWidth = itemHeight * 2 / 5;
	}

	private void layoutItemRect(int position) {
		if (position == 0) {
			itemRects[position].left = marginLeft;
		} else {
			// Each item starts one gap after the previous item's right edge; with the numbers
			// above, items start at 10, 224, 438, 652 and 866.
			itemRects[position].left = itemRects[position - 1].right + itemGap;
		}
		itemRects[position].right = itemRects[position].left + itemWidth;
		itemRects[position].top = marginTop;
		itemRects[position].bottom = itemRects[position].top + itemHeight;
	}

	private void measureItem(int position) {
		textViews[position].measure(MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight,
				MeasureSpec.EXACTLY));
		iconViews[position].measure(MeasureSpec.makeMeasureSpec(iconWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < itemCount; i++) {
			textViews[i].layout(itemRects[i].left, itemRects[i].top,
					itemRects[i].right, itemRects[i].bottom);
			// The icon is pinned to the item's top-right corner: its left edge sits itemWidth -
			// iconWidth in from the item's left edge.
			iconViews[i].layout(itemRects[i].left + (itemWidth - iconWidth), itemRects[i].top,
					itemRects[i].right, itemRects[i].top + iconHeight);
		}
	}

	public void setEpisodeItem(int position, int episodeCode,
			View.OnClickListener listener, int episodePos) {
		setVisibility(View.VISIBLE);
		getTextView(position).setVisibility(View.VISIBLE);
		getTextView(position).setText("" + episodeCode);
		// The view id becomes the episode position, so a listener can tell which episode was
		// tapped from the clicked view's id.
		getTextView(position).setId(episodePos);
		getTextView(position).setOnClickListener(listener);
	}

	/**
	 * 
	 * @param position
	 *            哪个剧集(与数组索引是一致)
	 * @param state
	 *            状态
	 */
	public void setItemState(int position, int state) {
		ColorStateList stateList = context.getResources().getColorStateList(
				R.color.detail_button_diversity_color);
		ColorStateList watchedStateList = context
				.getResources()
				.getColorStateList(
						R.color.detail_button_diversity_has_watched_color);
		// State 0 hides the icon and switches to the watched colours and background. States 1 to 3
		// use the normal colours and background. Any other value changes nothing.
		switch (state) {
		case 0:
			iconViews[position].setVisibility(View.INVISIBLE);
			textViews[position].setTextColor(watchedStateList);
			textViews[position]
					.setBackgroundResource(R.drawable.detail_episode_has_watched_bg_selector);
			break;
		case 1:
			iconViews[position].setImageDrawable(getResources().getDrawable(
					R.drawable.detail_episode_lock));
			// 有状态图标时，显示铁琐
			iconViews[position].setVisibility(View.VISIBLE);
			textViews[position].setTextColor(stateList);
			textViews[position]
					.setBackgroundResource(R.drawable.detail_episode_bg_selector);
			break;
		case 2:
			// 什么都不显示
			iconViews[position].setVisibility(View.INVISIBLE);
			// 数据颜色恢复正常色
			textViews[position].setTextColor(stateList);
			textViews[position]
					.setBackgroundResource(R.drawable.detail_episode_bg_selector);
			break;
		case 3:
			// 显示打开的锁
			iconViews[position].setImageDrawable(getResources().getDrawable(
					R.drawable.detail_episode_item_unlock));
			iconViews[position].setVisibility(View.VISIBLE);
			// 恢复正常字体颜色
			textViews[position].setTextColor(stateList);
			textViews[position]
					.setBackgroundResource(R.drawable.detail_episode_bg_selector);
			break;
		default:
		}
	}

	public int getOneLineNums() {
		// Equals itemCount, since the constructor sizes the array by it.
		return textViews.length;
	}
	
	public TextView getTextView(int index) {
		return textViews[index];
	}
}
