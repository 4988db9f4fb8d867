/*
 * Draws a white three-tab header: three equal-width tabs across the screen, then a slider bar
 * under one tab, then a full-width line at the bottom. The middle tab is a LinearLayout whose text
 * also carries an order icon. The first onMeasure pass works out every child size from the screen
 * width and the detail tab text's natural height, and stores the results in five rects. onLayout
 * only copies those rects onto the children. Callers set tab texts and click listeners, pick the
 * selected tab, move the slider with setSliderPos, and flip the episode order icon, whose state
 * lives in episodesAscending.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;

public class DetailSwitchView extends AbsViewGroup {

	/**
	 * Container for the middle tab; it, not episodeText, receives the episode tab's click listener
	 * and selected state.
	 */
	private LinearLayout episodeRootView;

	private TextView episodeText;

	private TextView detailTextView;

	private TextView interactTextView;

	private ImageView sliderView;

	private ImageView lineView;

	private Rect episodeRect;

	private Rect detailRect;

	private Rect interactRect;

	private Rect sliderRect;
	
	private Rect lineRect;
	
	private Drawable invertedOrderDrawable;
	
	private Drawable correctOrderDrawable;

	/**
	 * Index of the tab the slider sits under; layoutSliderRect multiplies it by sliderWidth, so 0,
	 * 1 and 2 give the left, middle and right thirds.
	 */
	private int sliderPos = 0;

	private int episodeWidth;

	private int episodeHeight;

	private int detailWidth;

	private int detailHeight;

	private int interactWidth;

	private int interactHeight;

	private int sliderWidth;

	private int sliderHeight;
	
	private int lineWidth;

	private int lineHeight;

	/**
	 * Records which order icon is on episodeText so toggleEpisodesOrder knows which one to switch
	 * to; it starts true without any icon being set here.
	 */
	private boolean episodesAscending = true;
	
	public DetailSwitchView(Context context) {
		this(context, null);
	}

	public DetailSwitchView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public void loadDimens(Context context) {

	}

	@Override
	public void inflateViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.activity_detail_switch_view,
				this);
		episodeRootView = (LinearLayout) findViewById(R.id.detail_episode_text_root_view);
		episodeText = (TextView) episodeRootView.findViewById(R.id.detail_episode_text_view);
		detailTextView = (TextView) findViewById(R.id.detail_also_likes_text_view);
		interactTextView = (TextView) findViewById(R.id.detail_interact_text_view);
		sliderView = (ImageView) findViewById(R.id.detail_slider_view);
		lineView = (ImageView) findViewById(R.id.detail_line_view);
		setBackgroundColor(Color.WHITE);
		
		// Both order icons are loaded once here so the order methods can swap them without reading
		// resources again.
		invertedOrderDrawable = getResources().getDrawable(R.drawable.inverted_order);
		correctOrderDrawable = getResources().getDrawable(R.drawable.correct_order);
	}

	@Override
	public void loadSizes(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics m = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(m);
		// Only the screen width is read here; the height is derived later in onMeasure.
		width = m.widthPixels;
	}

	@Override
	public void createRects() {
		episodeRect = new Rect();
		detailRect = new Rect();
		interactRect = new Rect();
		sliderRect = new Rect();
		lineRect = new Rect();
	}

	/**
	 * The parent's specs are ignored and the width is always the screen width. Sizes, child
	 * measures and rects are worked out only while width or height is still zero,
	 * then reused. The steps must keep this order: the episode tab takes detailHeight, the
	 * interact tab takes detailWidth and episodeHeight, and each rect is placed from the one
	 * before it.
	 */
	@Override
	protected void onMeasure(int by, int bw) {
		if (width == 0 || height == 0) {
			measureDetailTab();
			// Each tab is given twice its text's natural height, so with detailHeight 40 the tab
			// rects run from 0 to 80.
			detailTextView.measure(MeasureSpec.makeMeasureSpec(detailWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					detailHeight * 2, MeasureSpec.EXACTLY));
			measureEpisodeRoot();
			episodeRootView.measure(MeasureSpec.makeMeasureSpec(episodeWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					episodeHeight * 2, MeasureSpec.EXACTLY));
			sizeInteractTab();
			interactTextView.measure(MeasureSpec.makeMeasureSpec(interactWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					interactHeight * 2, MeasureSpec.EXACTLY));
			measureSlider();
			sliderView.measure(MeasureSpec.makeMeasureSpec(sliderWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					sliderHeight, MeasureSpec.EXACTLY));
			measureLine();
			lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					lineHeight, MeasureSpec.EXACTLY));
			height = 2 * episodeHeight + sliderHeight + lineHeight;

			layoutDetailRect();
			layoutEpisodeRect();
			layoutInteractRect();
			layoutSliderRect();
			layoutLineRect();
		}


		setMeasuredDimension(width, height);

	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The rects were filled while measuring; layout ignores the bounds passed in and places
		// each child at its cached position.
		detailTextView.layout(detailRect.left, detailRect.top, detailRect.right,
				detailRect.bottom);
		episodeRootView.layout(episodeRect.left, episodeRect.top, episodeRect.right,
				episodeRect.bottom);
		interactTextView.layout(interactRect.left, interactRect.top, interactRect.right,
				interactRect.bottom);
		sliderView.layout(sliderRect.left, sliderRect.top, sliderRect.right,
				sliderRect.bottom);
		lineView.layout(lineRect.left, lineRect.top, lineRect.right,
				lineRect.bottom);
	}

	private void measureEpisodeRoot() {
		// The width and height set below do not read the result of this unbounded measure. The
		// episode tab copies detailHeight so that all three tabs share one height.
		episodeRootView.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		episodeWidth = width / 3;
		episodeHeight = detailHeight;

	}

	private void sizeInteractTab() {
		interactWidth = detailWidth;
		interactHeight = episodeHeight;
	}

	private void measureDetailTab() {
		detailWidth = width / 3;
		// Measuring with no limits gives the text's natural height, and that height sets the
		// height of every tab.
		detailTextView.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		detailHeight = detailTextView.getMeasuredHeight();
	}

	private void measureSlider() {
		sliderWidth = width / 3;
		// The slider's height comes from its drawable, so sliderView must carry an image from the
		// layout; a null drawable would throw here.
		Drawable d = sliderView.getDrawable();
		sliderHeight = d.getIntrinsicHeight();
	}

	private void measureLine() {
		// Like the slider, the line takes its height from its drawable's intrinsic height and so
		// needs an image set; its width is the full screen.
		Drawable d = lineView.getDrawable();
		lineWidth = width;
		lineHeight = d.getIntrinsicHeight();
	}

	
	private void layoutDetailRect() {
		detailRect.left = 0;
		detailRect.right = detailWidth;
		detailRect.top = 0;
		detailRect.bottom = 2 * detailHeight;
	}

	/**
	 * The offset is zero while episodeWidth is exactly width / 3. A narrower tab would be
	 * centred in the middle third.
	 */
	private void layoutEpisodeRect() {
		episodeRect.left = detailRect.right + (width / 3 - episodeWidth)
				/ 2;
		episodeRect.right = episodeRect.left + episodeWidth;
		episodeRect.top = detailRect.top;
		episodeRect.bottom = detailRect.bottom;
	}

	/**
	 * Starts at two thirds even when width is not divisible by 3. At 1081 the tabs cover 0
	 * to 360, 360 to 720 and 720 to 1080.
	 */
	private void layoutInteractRect() {
		interactRect.left = width * 2 / 3;
		interactRect.right = interactRect.left + interactWidth;
		interactRect.top = episodeRect.top;
		interactRect.bottom = episodeRect.bottom;
	}

	private void layoutSliderRect() {
		// With a width of 1080 the slider is 360 wide, so sliderPos 2 places it from 720 to 1080,
		// directly under the interact tab.
		sliderRect.left = sliderPos * sliderWidth;
		sliderRect.right = sliderRect.left + sliderWidth;
		sliderRect.top = episodeRect.bottom;
		sliderRect.bottom = sliderRect.top + sliderHeight;
	}

	private void layoutLineRect() {
		lineRect.left = 0;
		lineRect.right = lineWidth;
		// The line sits directly under the slider, so its bottom equals the total height computed
		// in onMeasure.
		lineRect.top = sliderRect.bottom;
		lineRect.bottom = lineRect.top + lineHeight;
	}

	public final TextView getEpisodeView() {
		return episodeText;
	}
	
	public final TextView getDetailView() {
		return detailTextView;
	}

	public final ImageView getSliderView() {
		return sliderView;
	}

	/**
	 * Stores the index that layoutSliderRect turns into the slider's left edge, then calls the
	 * inherited relayout.
	 */
	public final void setSliderPos(int pos) {
		sliderPos = pos;
		relayoutChildren();
	}

	public final void setEpisodeTabView(int stringId) {
		episodeText.setText(stringId);
	}

	public final void setEpisodeTabView(String string) {
		episodeText.setText(string);
	}
	
	/**
	 * Sets the state and the icon together: correct_order for ascending and inverted_order for
	 * descending. Afterwards the icon on the right of episodeText matches episodesAscending.
	 */
	public final void setEpisodesOrder(boolean ascending) {
		episodesAscending = ascending ;
		if (ascending) {
			episodeText.setCompoundDrawablesWithIntrinsicBounds(null, null, correctOrderDrawable, null);
		} else {
			episodeText.setCompoundDrawablesWithIntrinsicBounds(null, null, invertedOrderDrawable, null);
		}
	}
	
	/**
	 * Flips the stored state and swaps the right-hand icon the same way setEpisodesOrder does,
	 * starting from whichever state was last stored.
	 */
	public final void toggleEpisodesOrder() {
		if (episodesAscending) {
			episodesAscending = false;
			episodeText.setCompoundDrawablesWithIntrinsicBounds(null, null, invertedOrderDrawable, null);
		} else {
			episodesAscending = true;
			episodeText.setCompoundDrawablesWithIntrinsicBounds(null, null, correctOrderDrawable, null);
		}
	}

	public final void setInteractTabView(int stringId) {
		interactTextView.setText(stringId);
	}

	public final void setInteractTabView(String string) {
		interactTextView.setText(string);
	}

	public final void setDetailTabView(int stringId) {
		detailTextView.setText(stringId);
	}

	public final void setDetailTabView(String string) {
		detailTextView.setText(string);
	}

	public final void setEpisodeTabClick(View.OnClickListener listener) {
		episodeRootView.setOnClickListener(listener);
	}
	
	public final void setDetailTabClick(View.OnClickListener listener) {
		detailTextView.setOnClickListener(listener);
	}
	
	public final void setInteractTabClick(View.OnClickListener listener) {
		interactTextView.setOnClickListener(listener);
	}
	
	/**
	 * Exactly one tab ends up selected; for the middle tab the selection goes to the root
	 * container rather than to its text view.
	 */
	public final void selectEpisodeTab() {
		episodeRootView.setSelected(true);
		detailTextView.setSelected(false);
		interactTextView.setSelected(false);
	} 
	
	public final void selectDetailTab() {
		detailTextView.setSelected(true);
		episodeRootView.setSelected(false);
		interactTextView.setSelected(false);
	}
	
	public final void selectInteractTab() {
		interactTextView.setSelected(true);
		episodeRootView.setSelected(false);
		detailTextView.setSelected(false);
	}
	
}
