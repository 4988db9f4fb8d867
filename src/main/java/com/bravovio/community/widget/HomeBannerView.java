/*
 * Shows a horizontally paging banner strip whose pages loop without end and advance on their own
 * every five seconds, with a row of dots marking the current banner. setData stores the list,
 * shows the view, rebuilds the dots and restarts the timer. The adapter maps each position in its
 * huge range back onto the list by remainder. The static handler drives the auto-advance through
 * the pager, page-change callbacks keep the dot selection in step, and pending timer messages are
 * dropped when the view leaves its window.
 */
package com.bravovio.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravovio.action.ActionReporter;
import com.bravovio.community.R;
import com.bravovio.community.layout.BannerLayout;
import com.bravovio.community.models.HomeBanner;
import com.bravovio.image.ImageOptions;
import com.bravovio.image.ImageSaver;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
	
	private List<HomeBanner.Banners> banners;
	
	private ViewPager pager;
	
	LinearLayout indicator;
	
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * constructor's context here.
	 */
	private BannerLayout bannerLayout = new BannerLayout(getContext());
	
	private BannerPagerAdapter adapter;
	
	/**
	 * Holds this view only weakly, so a queued delayed message does not keep a detached banner
	 * alive.
	 */
	private BannerHandler handler = new BannerHandler(this);
	
	public HomeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		addView(bannerLayout);
		
		pager = bannerLayout.viewPager;
		pager.setSoundEffectsEnabled(false);
		indicator = bannerLayout.indicatorLayout;
		
		adapter = new BannerPagerAdapter();
		pager.setAdapter(adapter);
		
		ViewPagerScroller scroller = new ViewPagerScroller(getContext());
		scroller.attach(pager);
		
		pager.addOnPageChangeListener(this);

		// Stays hidden until setData receives a non-empty list.
		setVisibility(GONE);
	}
	
	public HomeBannerView(Context context) {
		this(context, null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		final int count = indicator.getChildCount();
		for (int i = 0; i < count; i++) {
			indicator.getChildAt(i).setSelected(false);
		}
		
		// Adapter positions run far past the list, so the remainder picks the dot; with 3 banners,
		// page 7 selects dot 1.
		ImageView iv = (ImageView) indicator.getChildAt(position % banners.size());
		if (iv != null) {
			iv.setSelected(true);
		}
	}
	
	public void setData(List<HomeBanner.Banners> data) {
	    // A null or empty list is ignored, leaving any earlier banners and the current visibility
	    // as they were.
	    if (data == null || data.size() == 0) {
	        return;
	    }
		this.banners = data;
		setVisibility(VISIBLE);
		
		setupIndicators();
		
		// Because getItemPosition returns POSITION_NONE, this rebuilds every live page from the
		// new list.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 构建指示圆点
	 */
	private void setupIndicators() {
		indicator.removeAllViews();
		ImageView iv;
		for (int i = 0; i < banners.size(); i++) {
			iv =  (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.community_ic_radio_mark, null);
			indicator.addView(iv, i);
		}
		
		View first = indicator.getChildAt(0);
		if (first != null) {
			first.setSelected(true);
		}
		bannerLayout.refreshLayout();
		
		// Clearing first keeps repeated setData calls from stacking several five-second timers.
		handler.removeMessages(MSG_WHAT_SCROLL_NEXT);
		handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_NEXT, DELAY_MILLIS);
	}
	
	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// An effectively endless count lets the pager keep moving right, while instantiateItem
			// folds each position onto the real list.
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getContext());
			final int realPosition = position % getRealCount();
			HomeBanner.Banners data = banners.get(realPosition);			
			ImageSaver.loadImage(data.imageUrl, ImageOptions.defaultOptions(), iv, com.bravovio.community.R.drawable.icon_post_default);
			// The tag carries the banner to the shared click listener, which reads its action from
			// there.
			iv.setTag(data);
			iv.setOnClickListener(clickListener);
			container.addView(iv);
			return iv;
		}
		
		private int getRealCount() {
			return banners == null ? 0 : banners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}
		
		private OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeBanner.Banners banners = (HomeBanner.Banners) v.getTag();
				ActionReporter.performAction(getContext(), banners.action);
			}
		};
	};
	
	private static final int MSG_WHAT_SCROLL_NEXT = 9;
	
	private static final int DELAY_MILLIS = 5000;
	
	private static class BannerHandler extends Handler {
		WeakReference<HomeBannerView> viewRef;
		
		BannerHandler(HomeBannerView view) {
			viewRef = new WeakReference<HomeBannerView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final HomeBannerView view = viewRef.get();
			if (view == null) { 
				return;
			}
			
			if (msg.what == MSG_WHAT_SCROLL_NEXT) {
				// Moves one page to the right, then reposts the same message, so scrolling repeats
				// every DELAY_MILLIS until the messages are removed.
				view.pager.arrowScroll(View.FOCUS_RIGHT);
				// 继续滚动
				view.handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_NEXT, DELAY_MILLIS);
			}
			
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			// A null token removes every pending message and callback, which stops the
			// auto-advance loop.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
