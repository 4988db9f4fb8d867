/*
 * Shows a round image on a ripple background above a title, sized from the screen's short side
 * rather than the parent's specs. The view starts invisible. setData fills in the title and image,
 * makes the view visible and routes clicks to the IpEntranceListener. onMeasure computes the image
 * and text rectangles that onLayout then applies.
 */
package com.bravovio.ad.adqxun;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.ad.R;
import com.bravovio.ad.video.RippleBackground;
import ads.api.ApiIpEntranceResult;

import de.hdodenhof.circleimageview.CircleImageView;
import com.bravovio.image.ImageLoader;

public class AdIpEntranceView extends ViewGroup {
	
	public IpEntranceListener listener;
	/**
	 * Both rectangles are in this view's coordinates and hold values only after onMeasure has run.
	 */
	public Rect imageRect = new Rect();
	public Rect textRect = new Rect();
	public int imageSize;
	public int entranceWidth;
	public int entranceHeight;
	public int textWidth;
	public int screenSize;
	
	public CircleImageView imageView;
	public RippleBackground rippleView;
	public TextView titleView;
	
	public AdIpEntranceView(Context context) {
		this(context, null);
	}
	
	public AdIpEntranceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AdIpEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		LayoutInflater.from(context).inflate(R.layout.ip_entrance_view, this);
		rippleView = findViewById(R.id.ripple_background);
		titleView = findViewById(R.id.ip_text);
    	
    	imageView = findViewById(R.id.circle_image);
    	
    	setVisibility(INVISIBLE);
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		rippleView.layout(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
		titleView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Using the short side keeps the size the same in portrait and landscape.
		screenSize = Math.min(dm.widthPixels, dm.heightPixels);
		
		int imagePadding = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
		// All sizes scale from a 720 reference. At 720 the entrance is 180 wide and the image 150
		// square, inset 15 from the left and top, so it spans 15 to 165.
		entranceWidth = screenSize * 180 / 720;

		// The first pass measures the title at its natural size. The second pass below fixes it to
		// that width, capped at entranceWidth.
		titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		textWidth = titleView.getMeasuredWidth();
		int textHeight = titleView.getMeasuredHeight();
		if (textWidth > entranceWidth) {
			textWidth = entranceWidth;
		}
		// The title overlaps the image's bottom by imagePadding, so the height is the width plus
		// the text height minus that overlap.
		entranceHeight = entranceWidth + textHeight - imagePadding;
		
		imageSize = screenSize * 150 / 720;
		imageRect.left = screenSize * 15 / 720;
		imageRect.right = imageRect.left + imageSize;
		imageRect.top = imageRect.left;
		imageRect.bottom = imageRect.left + imageSize;
	
		// Centres the title within the entrance width.
		textRect.left = (entranceWidth - textWidth) / 2;
		textRect.right = textRect.left + textWidth;
		textRect.top = imageRect.left + imageSize - imagePadding;
		textRect.bottom = textRect.top + textHeight;
		
		titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
						  MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
		rippleView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY),
						   MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(entranceWidth, entranceHeight);
	}

	public void setData(final ApiIpEntranceResult entrance) {
		setVisibility(VISIBLE);
		
		titleView.setText(entrance.data.title);
		ImageLoader.loadImage(entrance.data.imageUrl, imageView, R.drawable.ad_watching_default);
		
		// The listener field is read at click time, so setListener can be called before or after
		// setData.
		setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if (listener != null) {
		    		listener.onEntranceClick(entrance);
		    	}
		    }
		});
	}
	
	public void setListener(IpEntranceListener l) {
		this.listener = l;
	}
	
	public interface IpEntranceListener {
		void onEntranceClick(ApiIpEntranceResult entrance);
	}
}
