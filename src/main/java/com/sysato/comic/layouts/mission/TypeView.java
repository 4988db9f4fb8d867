package com.sysato.comic.layouts.mission;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseCustomView;

/**
 * A header bar with a back button on the left and, centred, three mutually exclusive tabs on a
 * backing image, above a one-pixel coloured line. inflateViews loads the images and tab
 * backgrounds and selects the comic tab. The first onMeasure takes its width from the parent spec
 * and its height from a dimension, computes sizes and rects in dependency order, and onLayout
 * places each child in its cached rect. One click listener serves all three tabs, and detaching
 * releases the two loaded images.
 */
public class TypeView extends BaseCustomView {

	public ImageView backView;
	private ImageView bgView, bgLineView, typeBgView;
	public TextView comicTab, videoTab, bookTab;

	public TypeView(Context context) {
		super(context);
	}

	public TypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void inflateViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mission_type_view, this);
		backView = (ImageView) findViewById(R.id.back_view);
		bgView = (ImageView) findViewById(R.id.bg_view);
		bgLineView = (ImageView) findViewById(R.id.bg_line_view);
		typeBgView = (ImageView) findViewById(R.id.type_bg_view);
		comicTab = (TextView) findViewById(R.id.type_comic_view);
		videoTab = (TextView) findViewById(R.id.type_video_view);
		bookTab = (TextView) findViewById(R.id.type_book_view);
		
		loadImageResource(R.drawable.list_view_head_bg, bgView);
		// The bottom line is a plain colour fill, not an image.
		bgLineView.setBackgroundColor(getResources().getColor(R.color.green_text_color));
		loadImageResource(R.drawable.mission_type_bg, typeBgView);
		
		loadBackgroundResource(R.drawable.mission_type_tab_bg, comicTab);
		loadBackgroundResource(R.drawable.mission_type_tab_bg, videoTab);
		loadBackgroundResource(R.drawable.mission_type_tab_bg, bookTab);

		// Starts on the comic tab; each select method leaves exactly one of the three tabs
		// selected.
		selectComicTab();
	}
	
	public void selectComicTab() {
		comicTab.setSelected(true);
		videoTab.setSelected(false);
		bookTab.setSelected(false);
	}
	
	public void selectVideoTab() {
		comicTab.setSelected(false);
		videoTab.setSelected(true);
		bookTab.setSelected(false);
	}
	
	public void selectBookTab() {
		comicTab.setSelected(false);
		videoTab.setSelected(false);
		bookTab.setSelected(true);
	}
	
	private int bgWidth, bgHeight, bgViewHeight, bgLineHeight, bgLineWidth;
	private int smallPadding, screenWidth;
	private Rect bgViewRect, bgLineRect;
	private Rect bgRect;

	private int tabWidth, tabHeight;
	private Rect comicRect, videoRect, bookRect;

	private int backWidth, backHeight, backPaddingLeft;
	private Rect backRect;

	/**
	 * Left empty on purpose: the width comes from the measure spec in onMeasure instead.
	 */
	@Override
	public void loadScreenWidth(Context context) {
	}

	@Override
	public void loadDimens(Context context) {
		Resources resources = context.getResources();
		backPaddingLeft = (int) resources.getDimension(R.dimen.back_padding_left);
		smallPadding = (int) resources.getDimension(R.dimen.padding_very_small);
	}

	@Override
	public void createRects(Context context) {
		backRect = new Rect();
		bgRect = new Rect();
		comicRect = new Rect();
		videoRect = new Rect();
		bookRect = new Rect();
		bgViewRect = new Rect();
		bgLineRect = new Rect();
	}

	private void computeBgViewSize() {
		screenWidth = viewWidth;
		// One pixel is kept free at the bottom for the line rect laid out under the background.
		bgViewHeight = viewHeight - 1;
	}

	private void computeBgLineSize() {
		bgLineWidth = viewWidth;
		bgLineHeight = 1;
	}

	private void measureBackView() {
		measureUnspecified(backView);
		backWidth = backView.getMeasuredWidth();
		backHeight = backView.getMeasuredHeight();
	}

	private void measureBookTab() {
		measureUnspecified(bookTab);
		// All three tabs use the book tab's measured size, so they share one width and height.
		tabWidth = bookTab.getMeasuredWidth();
		tabHeight = bookTab.getMeasuredHeight();
	}

	private void computeBgSize() {
		// Three tab widths plus padding on both sides. With tabWidth 120 and smallPadding 4, the
		// width is 368; with tabHeight 40, bgHeight is 48.
		bgWidth = tabWidth + tabWidth + tabWidth + (smallPadding << 1);
		bgHeight = tabHeight + (smallPadding << 1);
	}

	private void layoutBgViewRect() {
		bgViewRect.left = 0;
		bgViewRect.right = screenWidth;
		bgViewRect.top = 0;
		bgViewRect.bottom = bgViewRect.top + bgViewHeight;
	}
	
	private void layoutBgLineRect() {
		bgLineRect.left = 0;
		bgLineRect.right = bgLineWidth;
		bgLineRect.bottom = viewHeight;
		bgLineRect.top = bgLineRect.bottom - bgLineHeight;
	}

	private void layoutBackRect() {
		backRect.left = backPaddingLeft;
		backRect.right = backRect.left + backWidth;
		// Centred in the height above the line. With viewHeight 97 and backHeight 40, top is 28.
		backRect.top = (viewHeight - 1 - backHeight) >> 1;
		backRect.bottom = backRect.top + backHeight;
	}

	private void layoutBgRect() {
		// Centred across the full width. With viewWidth 720 and bgWidth 368, left is 176.
		bgRect.left = (viewWidth - bgWidth) >> 1;
		bgRect.right = bgRect.left + bgWidth;
		bgRect.top = (viewHeight - 1 - bgHeight) >> 1;
		bgRect.bottom = bgRect.top + bgHeight;
	}

	private void layoutComicRect() {
		// Inset by smallPadding inside the backing rect, so layoutBgRect must run first.
		comicRect.left = bgRect.left + smallPadding;
		comicRect.right = comicRect.left + tabWidth;
		comicRect.top = bgRect.top + smallPadding;
		comicRect.bottom = comicRect.top + tabHeight;
	}

	private void layoutVideoRect() {
		// Each tab starts at the previous tab's right edge, so the comic, video and book rects
		// must be laid out in that order.
		videoRect.left = comicRect.right;
		videoRect.right = videoRect.left + tabWidth;
		videoRect.top = comicRect.top;
		videoRect.bottom = comicRect.bottom;
	}

	private void layoutBookRect() {
		bookRect.left = videoRect.right;
		bookRect.right = bookRect.left + tabWidth;
		bookRect.top = comicRect.top;
		bookRect.bottom = comicRect.bottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs on the first pass only; later passes keep the first width and height even if the
		// parent offers other sizes.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			viewHeight = (int) getResources().getDimension(R.dimen.category_tab_height);

			// Order matters: sizes come before rects, the book tab is measured before
			// computeBgSize, and the back and tab rects rely on the cached viewHeight.
			computeBgViewSize();
			computeBgLineSize();
			measureBackView();
			measureBookTab();
			computeBgSize();

			layoutBgViewRect();
			layoutBackRect();
			layoutBgLineRect();
			layoutBgRect();
			layoutComicRect();
			layoutVideoRect();
			layoutBookRect();
		}

		// Every pass, including those that skip the computation, measures each child again at its
		// cached size.
		measureExactly(backView, backWidth, backHeight);
		measureExactly(bgView, screenWidth, bgViewHeight);
		measureExactly(bgLineView, bgLineWidth, bgLineHeight);
		measureExactly(typeBgView, bgWidth, bgHeight);
		measureExactly(comicTab, tabWidth, tabHeight);
		measureExactly(videoTab, tabWidth, tabHeight);
		measureExactly(bookTab, tabWidth, tabHeight);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutInRect(backView, backRect);
		layoutInRect(bgView, bgViewRect);
		layoutInRect(bgLineView, bgLineRect);
		layoutInRect(typeBgView, bgRect);
		layoutInRect(comicTab, comicRect);
		layoutInRect(videoTab, videoRect);
		layoutInRect(bookTab, bookRect);
	}

	public void setChangeTypeListener(OnClickListener listener) {
		// Below API 21 the tabs get fixed resource ids. Otherwise each call assigns freshly
		// generated ids, so a listener cannot match them to the fixed ids and can compare the
		// clicked view with the public tab fields instead.
		if (Build.VERSION.SDK_INT < 21) {
			comicTab.setId(R.id.mission_comic_type);
			videoTab.setId(R.id.mission_video_type);
			bookTab.setId(R.id.mission_book_type);
		} else {
			comicTab.setId(View.generateViewId());
			videoTab.setId(View.generateViewId());
			bookTab.setId(View.generateViewId());
		}
		comicTab.setOnClickListener(listener);
		videoTab.setOnClickListener(listener);
		bookTab.setOnClickListener(listener);
	}

	public void setBackViewGone(boolean goneOrNot) {
		// Changes visibility only; backRect and the tab positions stay as cached, so nothing
		// shifts.
		if (goneOrNot) {
			backView.setVisibility(View.GONE);
		} else {
			backView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the two images that inflateViews loaded with loadImageResource; the back view
		// and tab backgrounds are not touched here.
		releaseImage(bgView);
		releaseImage(typeBgView);
	}
}
