/*
 * Lays out an icon with a caption centred under it, plus a notice badge pinned near the top-right
 * corner, in a cell one third of the screen wide. The first measure pass works out each part's
 * size from the icon drawable's intrinsic size, an unconstrained measure of each text view, and
 * padding dimensions, then stores the positions in three Rects. onLayout places the children in
 * those rects. Setting new notice text clears the cached height, so the next pass repeats the
 * whole computation.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseCustomView;

public class PersonHeadFunctionItemView extends BaseCustomView{
	
	private ImageView coverView;
	private TextView nameView;
	private TextView noticeView;
	
	public PersonHeadFunctionItemView(Context context) {
		this(context, null);
	}
	
	public PersonHeadFunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.list_item_selecor);
	}
	
	@Override
	public void inflateViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.activity_person_head_function_item_view, this);
		coverView = (ImageView) findViewById(R.id.person_head_function_item_icon_view);
		nameView = (TextView) findViewById(R.id.person_head_function_item_text_view);
		noticeView = (TextView) findViewById(R.id.person_head_function_item_notice_view);
	}
	
	//----------------------------------------------Measure--------------------------------------------------
	
	private Rect coverRect;
	private Rect nameRect;
	private Rect noticeRect;
	
	/**
	 * Filled in onMeasure: the cover's size comes from its drawable and the text sizes from an
	 * unconstrained measure.
	 */
	private int coverWidth, coverHeight;
	private int nameWidth, nameHeight;
	private int noticeWidth, noticeHeight;
	
	/**
	 * Pixel offsets read from dimension resources and truncated to int; the notice offsets count
	 * from the top and right edges.
	 */
	private int coverPaddingTop;
	private int namePaddingTop, namePaddingBottom;
	private int noticePaddingTop, noticePaddingRight;
	
	@Override
	public void loadDimens(Context context) {
		Resources resources = context.getResources();
		coverPaddingTop = (int) resources.getDimension(R.dimen.person_function_head_cover_padding_top);
		namePaddingTop = (int) resources.getDimension(R.dimen.person_function_head_name_padding_top);
		namePaddingBottom = (int) resources.getDimension(R.dimen.person_function_head_name_padding_bottom);
		
		noticePaddingTop = (int) resources.getDimension(R.dimen.person_function_head_notice_padding_top);
		noticePaddingRight = (int) resources.getDimension(R.dimen.person_function_head_notice_padding_right);
	}
	
	@Override
	public void loadScreenWidth(Context context) {
		//获取屏幕
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// For example, a width of 1080 gives 360. onMeasure uses this value and ignores the width
		// spec from the parent.
		viewWidth = outMetrics.widthPixels / 3;
	}
	
	@Override
	public void createRects(Context context) {
		coverRect = new Rect();
		nameRect = new Rect();
		noticeRect = new Rect();
	}
	
	private void measureCover() {
		// The cover ImageView must already hold a drawable on the first measure pass, because its
		// intrinsic size sets the cover rect.
		Drawable coverBg = coverView.getDrawable();
		coverWidth = coverBg.getIntrinsicWidth();
		coverHeight = coverBg.getIntrinsicHeight();
	}
	
	private void measureName() {
		// UNSPECIFIED specs make the measured width the text's own width, not bounded by
		// viewWidth.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		nameView.measure(widthSpec, heightSpec);
		nameHeight = nameView.getMeasuredHeight();
		nameWidth = nameView.getMeasuredWidth();
	}
	
	private void measureNotice() {
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		noticeView.measure(widthSpec, heightSpec);
		noticeWidth = noticeView.getMeasuredWidth();
		noticeHeight = noticeView.getMeasuredHeight();
	}
	
	private void layoutCoverRect() {
		coverRect.top = coverPaddingTop;
		coverRect.bottom = coverRect.top + coverHeight;
		// Shift binds looser than minus, so this is (viewWidth - coverWidth) / 2. With viewWidth
		// 360 and coverWidth 96, the cover starts at 132.
		coverRect.left = viewWidth - coverWidth >> 1;
		coverRect.right = coverRect.left + coverWidth;
	}
	
	private void layoutNameRect() {
		// The caption sits below the cover, so layoutCoverRect must run before this.
		nameRect.top = coverRect.bottom + namePaddingTop;
		nameRect.bottom = nameRect.top + nameHeight;
		nameRect.left = viewWidth - nameWidth >> 1;
		nameRect.right = nameRect.left + nameWidth;
	}
	
	private void layoutNoticeRect() {
		noticeRect.top = noticePaddingTop;
		noticeRect.bottom = noticeRect.top + noticeHeight;
		// Anchored to the right edge regardless of the cover. With viewWidth 360, padding 8 and a
		// width of 30, the badge spans 322 to 352.
		noticeRect.right = viewWidth - noticePaddingRight;
		noticeRect.left = noticeRect.right - noticeWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured and laid out on the first pass, and again after a new notice text; other passes
		// reuse the cached rects.
		if (viewWidth == 0 || viewHeight == 0) {
			measureCover();
			measureName();
			measureNotice();
			// The badge overlays the cover and adds no height. With paddings 10, 6 and 10, a 96
			// cover and a 30 caption, the height is 152.
			viewHeight = coverPaddingTop + namePaddingTop + namePaddingBottom + coverHeight + nameHeight;

			// The cover rect comes first because the name rect is placed below it.
			layoutCoverRect();
			layoutNameRect();
			layoutNoticeRect();
		}
		
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses only the cached rects; the l, t, r and b bounds passed in are ignored.
		coverView.layout(coverRect.left, coverRect.top, coverRect.right, coverRect.bottom);
		nameView.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
		noticeView.layout(noticeRect.left, noticeRect.top, noticeRect.right, noticeRect.bottom);
	}
	
	public final ImageView getCoverView() {
		return coverView;
	}
	
	public final TextView getNameView() {
		return nameView;
	}
	
	public final void setNoticeNumText(String text) {
		noticeView.setText(text);
		// Drops the cached height, so the next pass measures and places the badge for the new text.
		viewHeight = 0;
		requestLayout();
	}
	
	//----------------------------------------------辅助-------------------------------------------------------------

	public final void showNotice() {
		// Changes visibility only; the badge rect and the view's size stay as measured.
		noticeView.setVisibility(View.VISIBLE);
	}
	
	public final void hideNotice() {
		noticeView.setVisibility(View.GONE);
	}
	
	public final void setCoverStyle() {
		applyImageStyle(coverView);
	}
}
