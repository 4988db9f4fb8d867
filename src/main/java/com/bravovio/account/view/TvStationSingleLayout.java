/*
 * Builds a full-screen black authorization panel driven by D-pad keys. At its center is a block
 * holding a title, a circular avatar, a subtitle, a hint and a bottom strip. A confirm button
 * straddles the block's bottom edge, and two option items are stacked at the lower right. Every
 * size is scaled from a 1920x1080 design to the screen size read at construction; onMeasure
 * computes the sizes into public fields, and onLayout turns them into Rects. Key presses move one
 * selected state along confirm, more-account and other-login, and center or enter clicks the
 * selected view.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TvStationSingleLayout extends ViewGroup{

	/**
	 * Field initializers run after the ViewGroup constructor, so getResources works here. Every
	 * scaled size derives from these two values, which are read once, so a later change to the
	 * display metrics is not picked up.
	 */
	public int screenWidth = getResources().getDisplayMetrics().widthPixels;
	public int screenHeight = getResources().getDisplayMetrics().heightPixels;
	
	/**
	 * These are recomputed on each measure pass. topGap separates the block's top from the title
	 * and the title from the avatar; midGap separates the avatar, subtitle and hint.
	 */
	public int topGap;
	public int midGap;
	public int bottomAreaHeight;
	public int rightMargin;
	public int bottomMargin;
	public int itemGap;
	
	public int contentWidth;
	public int contentHeight;
	
	public int titleWidth;
	public int titleHeight;
	
	public int avatarWidth;
	public int avatarHeight;
	
	public int subtitleWidth;
	public int subtitleHeight;
	
	public int hintWidth;
	public int hintHeight;
	
	public int bottomLayoutWidth;
	public int bottomLayoutHeight;
	
	public int moreAccountItemWidth;
	public int moreAccountItemHeight;
	
	public int otherLoginItemWidth;
	public int otherLoginItemHeight;
	
	public int confirmWidth;
	public int confirmHeight;
	
	public View topView;
	public TextView titleView;
	public CircleImageView avatarView;
	public TextView subtitleView;
	public TextView hintView;
	public TvStationAuthorizeBottomLayout bottomLayout;
	public TvStationAuthorizeItem moreAccountItem;
	public TvStationAuthorizeItem otherLoginItem;
	public TextView confirmView;
	
	/**
	 * The Rects are allocated once in the constructor and overwritten in place on every layout
	 * pass.
	 */
	public Rect contentRect;
	public Rect titleRect;
	public Rect avatarRect;
	public Rect subtitleRect;
	public Rect hintRect;
	public Rect bottomRect;
	public Rect moreAccountRect;
	public Rect otherLoginRect;
	public Rect confirmRect;
	
	/**
	 * Holds the child that carries the selected state and receives performClick on center or
	 * enter; it starts as confirmView.
	 */
	public View currentView;

	public TvStationSingleLayout(Context context) {
		this(context,null);
	}

	public TvStationSingleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundColor(Color.BLACK);
		
		topView = new View(context);
		topView.setBackgroundResource(R.drawable.tvstation_authorize_top_shape);
		addView(topView);
		
		titleView = new TextView(context);
		titleView.setIncludeFontPadding(false);
		// Multiplying before dividing keeps integer precision: on a 720-pixel-tall screen,
		// 720*40/1080 = 26 px. This size matches titleHeight, the exact height onMeasure gives the
		// view.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenHeight*40/1080);
		titleView.setTextColor(Color.parseColor("#818181"));
		titleView.setText(R.string.authorization_use_qx);
		addView(titleView);
		
		avatarView = new CircleImageView(context);
		addView(avatarView);
		
		subtitleView = new TextView(context);
		subtitleView.setIncludeFontPadding(false);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenHeight*40/1080);
		subtitleView.setTextColor(Color.parseColor("#313131"));
		addView(subtitleView);
		
		hintView = new TextView(context);
		hintView.setIncludeFontPadding(false);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenHeight*30/1080);
		hintView.setTextColor(Color.parseColor("#818181"));
		addView(hintView);
		
		bottomLayout = new TvStationAuthorizeBottomLayout(context);
		addView(bottomLayout);
		
		confirmView = new TextView(context);
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenHeight*30/1080);
		confirmView.setText(R.string.comfirm_authorize);
		confirmView.setTextColor(Color.WHITE);
		confirmView.setBackgroundResource(R.drawable.tvstation_authorize_comfirm_login_selector);
		addView(confirmView);
		
		moreAccountItem = new TvStationAuthorizeItem(context);
		moreAccountItem.setItem(R.drawable.tvstation_authorize_item_more_account_icon, getResources().getString(R.string.more_account));
		addView(moreAccountItem);
		
		otherLoginItem = new TvStationAuthorizeItem(context);
		otherLoginItem.setItem(R.drawable.tvstation_authorize_item_other_login_icon, getResources().getString(R.string.another_login));
		addView(otherLoginItem);
		
		confirmView.setSelected(true);
		setCurrentView(confirmView);
		
		contentRect = new Rect();
		titleRect = new Rect();
		avatarRect = new Rect();
		subtitleRect = new Rect();
		hintRect = new Rect();
		bottomRect = new Rect();
		confirmRect = new Rect();
		moreAccountRect = new Rect();
		otherLoginRect = new Rect();
	}
	
	/**
	 * Only sets the new view; the previous one is not cleared, so each caller in dispatchKeyEvent
	 * deselects the old view first to keep a single selection.
	 */
	private void setCurrentView(View view){
		view.setSelected(true);
		currentView = view;
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is overwritten by setMeasuredDimension at the end, so this view takes
		// the full screen size whatever specs the parent passes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Widths scale against 1920 and heights against 1080. On a 1280x720 screen, rightMargin =
		// 1280*66/1920 = 44 and bottomMargin = 720*84/1080 = 56.
		topGap = screenHeight*43/1080;
		midGap = screenHeight*16/1080;
		bottomAreaHeight = screenHeight*208/1080;
		rightMargin = screenWidth*66/1920;
		bottomMargin = screenHeight*84/1080;
		itemGap = screenHeight*33/1080;
		
		// On 1280x720 this gives a 486x400 block, since 1280*730/1920 = 486.67 truncates.
		contentWidth = screenWidth*730/1920;
		contentHeight = screenHeight*600/1080;
		
		titleHeight = screenHeight*40/1080;
		// Each text view is first measured with free width and exact height to learn its natural
		// text width, which then becomes its exact width.
		titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
		titleWidth = titleView.getMeasuredWidth();
		
		// The avatar is square, with both sides scaled from the width: 1280*134/1920 = 89 px.
		avatarWidth = avatarHeight = screenWidth*134/1920;
		
		subtitleHeight = titleHeight;
		subtitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY));
		subtitleWidth = subtitleView.getMeasuredWidth();
		
		hintHeight = screenHeight*30/1080;
		hintView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(hintHeight, MeasureSpec.EXACTLY));
		hintWidth = hintView.getMeasuredWidth();
		
		bottomLayoutWidth = contentWidth;
		// This is the same value as bottomAreaHeight, which onLayout uses for the strip's top, so
		// the measured height and the laid-out height agree.
		bottomLayoutHeight = screenHeight*208/1080;
		
		confirmView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		confirmWidth = confirmView.getMeasuredWidth();
		confirmHeight = confirmView.getMeasuredHeight();
		
		moreAccountItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		moreAccountItemWidth = moreAccountItem.getMeasuredWidth();
		moreAccountItemHeight = moreAccountItem.getMeasuredHeight();
		
		otherLoginItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		otherLoginItemWidth = otherLoginItem.getMeasuredWidth();
		otherLoginItemHeight = otherLoginItem.getMeasuredHeight();
		
		// The second pass fixes each child at the computed size so its measured size matches the
		// Rect it gets in onLayout.
		measureExactly(topView, contentWidth, contentHeight);
		measureExactly(titleView, titleWidth, titleHeight);
		measureExactly(avatarView, avatarWidth, avatarHeight);
		measureExactly(subtitleView, subtitleWidth, subtitleHeight);
		measureExactly(hintView, hintWidth, hintHeight);
		measureExactly(bottomLayout, bottomLayoutWidth, bottomLayoutHeight);
		measureExactly(confirmView, confirmWidth, confirmHeight);
		measureExactly(moreAccountItem, moreAccountItemWidth, moreAccountItemHeight);
		measureExactly(otherLoginItem, otherLoginItemWidth, otherLoginItemHeight);
		
		setMeasuredDimension(screenWidth, screenHeight);
	}

	public final void measureExactly(View child,int width,int height){
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions come from the screen size rather than l, t, r, b. Most children are centered
		// with (screenWidth - width) / 2; the 486x400 block on 1280x720 gives contentRect (397,
		// 160, 883, 560).
		contentRect.left = (screenWidth-contentWidth)/2;
		contentRect.top = (screenHeight-contentHeight)/2;
		contentRect.right = contentRect.left+contentWidth;
		contentRect.bottom = contentRect.top+contentHeight;
		
		titleRect.left = (screenWidth-titleWidth)/2;
		// Title, avatar, subtitle and hint stack downward, each offset from the bottom of the one
		// above.
		titleRect.top = contentRect.top+topGap;
		titleRect.right = titleRect.left+titleWidth;
		titleRect.bottom = titleRect.top+titleHeight;
		
		avatarRect.left = (screenWidth-avatarWidth)/2;
		avatarRect.top = titleRect.bottom+topGap;
		avatarRect.right = avatarRect.left+avatarWidth;
		avatarRect.bottom = avatarRect.top+avatarHeight;
		
		subtitleRect.left = (screenWidth-subtitleWidth)/2;
		subtitleRect.top = avatarRect.bottom+midGap;
		subtitleRect.right = subtitleRect.left+subtitleWidth;
		subtitleRect.bottom = subtitleRect.top+subtitleHeight;
		
		hintRect.left = (screenWidth-hintWidth)/2;
		hintRect.top = subtitleRect.bottom+midGap;
		hintRect.right = hintRect.left+hintWidth;
		hintRect.bottom = hintRect.top+hintHeight;
		
		bottomRect.left = (screenWidth-bottomLayoutWidth)/2;
		bottomRect.bottom = contentRect.bottom;
		bottomRect.right = contentRect.right;
		bottomRect.top = bottomRect.bottom-bottomAreaHeight;
		
		confirmRect.left = (screenWidth-confirmWidth)/2;
		// The button is centered on the block's bottom edge: a 60-pixel-tall button with the block
		// bottom at 560 spans 530 to 590.
		confirmRect.bottom = contentRect.bottom+confirmHeight/2;
		confirmRect.right = confirmRect.left+confirmWidth;
		confirmRect.top = confirmRect.bottom-confirmHeight;
		
		// Both items anchor to the screen's lower-right corner, not to the block. more-account
		// sits itemGap above other-login, so otherLoginRect must be computed first.
		otherLoginRect.right = screenWidth-rightMargin;
		otherLoginRect.left = otherLoginRect.right-otherLoginItemWidth;
		otherLoginRect.bottom = screenHeight-bottomMargin;
		otherLoginRect.top = otherLoginRect.bottom-otherLoginItemHeight;
		
		moreAccountRect.right = screenWidth-rightMargin;
		moreAccountRect.bottom = otherLoginRect.top-itemGap;
		moreAccountRect.left = moreAccountRect.right-moreAccountItemWidth;
		moreAccountRect.top = moreAccountRect.bottom-moreAccountItemHeight;
		
		layoutChild(topView, contentRect);
		layoutChild(titleView, titleRect);
		layoutChild(avatarView, avatarRect);
		layoutChild(subtitleView, subtitleRect);
		layoutChild(hintView, hintRect);
		layoutChild(bottomLayout, bottomRect);
		layoutChild(confirmView, confirmRect);
		layoutChild(otherLoginItem, otherLoginRect);
		layoutChild(moreAccountItem, moreAccountRect);
	}
	
	public final void layoutChild(View child,Rect rect){
		child.layout(rect.left, rect.top, rect.right,rect.bottom);
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events move the selection or click; key-up events and all other keys go to
		// the default dispatch.
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if(action == KeyEvent.ACTION_DOWN){
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Moving back, other-login goes to more-account when that item is shown, and
				// otherwise to confirm. On confirm, false is returned and the default dispatch is
				// skipped.
				if(otherLoginItem.isSelected()){
					otherLoginItem.setSelected(false);
					if(moreAccountItem.isShown()){
						setCurrentView(moreAccountItem);
					}else{
						setCurrentView(confirmView);
					}
					return true;
				}else if(moreAccountItem.isSelected()){
					moreAccountItem.setSelected(false);
					setCurrentView(confirmView);
					return true;
				}
				return false;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// This mirrors the back path: confirm skips to other-login when more-account is
				// not shown, and on other-login the key is returned unhandled.
				if(confirmView.isSelected()){
					confirmView.setSelected(false);
					if(moreAccountItem.isShown()){
						setCurrentView(moreAccountItem);
					}else{
						setCurrentView(otherLoginItem);
					}
					return true;
				}else if(moreAccountItem.isSelected()){
					moreAccountItem.setSelected(false);
					setCurrentView(otherLoginItem);
					return true;
				}
				return false;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// After clicking, the break lets the same event still reach the default dispatch.
				currentView.performClick();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public View getCurrentView() {
		return currentView;
	}
}
