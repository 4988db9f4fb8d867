/*
 * Draws a horizontal row of rating cells from two bitmaps, an empty one and a full one, and fills
 * cells left to right in proportion to the rating. The constructor decodes both bitmaps from
 * styled attributes or default drawables. onMeasure derives one cell size from the empty bitmap's
 * aspect ratio and the measure specs, and onDraw depends on that size, so nothing custom is drawn
 * until a measure pass has run. The rating is scaled from 0..max onto the star count, giving full
 * cells, a cell split at the fractional point, and empty cells.
 */
package com.bravovio.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bravovio.ad.R;

public class RatingBar extends View {
	private int emptyImageId;
	private int fullImageId;
	private Bitmap emptyBitmap;
	private Bitmap fullBitmap;
	
	/**
	 * Bitmap filtering smooths the scaling, since each bitmap is stretched or shrunk into a cell
	 * of the measured size.
	 */
	private Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Rect destRect = new Rect();
	private Rect srcRect = new Rect();
	
	/**
	 * Upper end of the rating scale; onDraw maps ratingValue onto the cells as ratingValue *
	 * starCount / maxValue.
	 */
	private int maxValue = 5;
	private int starCount = 5;
	private float ratingValue = 0.0f;
	/**
	 * Cell size set by onMeasure; while either is 0 or less, onDraw falls back to plain View
	 * drawing.
	 */
	private int itemWidth;
	private int itemHeight;
	private int measuredHeight;
	

	public RatingBar(Context context) {
		this(context, null, 0);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both attributes are optional; a missing one falls back to the dark rate bar drawable of
		// the same role.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar,defStyle, 0);
		emptyImageId = a.getResourceId(R.styleable.RatingBar_empty_image, R.drawable.rate_bar_bg_dark);
		fullImageId = a.getResourceId(R.styleable.RatingBar_full_image, R.drawable.rate_bar_progress_dark);
		a.recycle();

		emptyBitmap = BitmapFactory.decodeResource(getResources(), emptyImageId);
		fullBitmap = BitmapFactory.decodeResource(getResources(), fullImageId);
	}
	
	/**
	 * Arguments come full first, then empty. Only a changed id is re-decoded, and its old bitmap
	 * is recycled before the replacement is decoded.
	 */
	public void setImageResources(int fullId, int emptyId) {
		
		if (emptyId != emptyImageId || fullId != fullImageId) {
			if (emptyId != emptyImageId) {
				emptyImageId = emptyId;
				emptyBitmap.recycle();
				emptyBitmap = BitmapFactory.decodeResource(getResources(), emptyImageId);
			}
			
			if (fullId != fullImageId) {
				fullImageId = fullId;
				fullBitmap.recycle();
				fullBitmap = BitmapFactory.decodeResource(getResources(), fullImageId);
			}
			
			invalidate();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if(emptyBitmap == null || itemWidth <= 0 || itemHeight <= 0) {
			
			super.onDraw(canvas);
			
			return;
		}
		
		final int n = starCount;
		// s is the number of filled cells as a float. Rating 3.5 of max 5 over 5 stars gives 3.5:
		// cells 0 to 2 are full, cell 3 is half split, and cell 4 is empty. A rating above max
		// fills every cell, and a negative rating leaves every cell empty.
		final float s = ratingValue * n / maxValue;
		
		// Cells are centred vertically in the view's height.
		destRect.set(0, (getHeight() - itemHeight) / 2, itemWidth, (getHeight() - itemHeight) / 2 + itemHeight);
		// destRect walks right one cell per pass; each branch leaves it on the current cell, so
		// the two lines at the loop end shift it by itemWidth.
		for(int i = 0; i < n; i++) {
			// 整格显示
			if((float)i < s - 1) {
				canvas.drawBitmap(fullBitmap, null, destRect, paint);
			//  未显示的空格
			} else if((float)i > s) {
				canvas.drawBitmap(emptyBitmap, null, destRect, paint);
			// 部份显示的格
			} else {
				// The split is at fraction s - i, from 0 to 1. With itemWidth 40, an 80-pixel
				// bitmap and 0.5, the left 20 cell pixels show the full image's left 40 pixels.
				// The source crop uses the empty bitmap's size for both images, so they must
				// match. At a whole-number s, the cells at s - 1 and s land here with fractions 1
				// and 0.
				final int fullWidth = (int)(itemWidth * (s - i));
				int sw = emptyBitmap.getWidth();
				int sh = emptyBitmap.getHeight();
				int dw = (int)(sw * (s - i));
				final int l = destRect.left;
				// 有图开始
				destRect.right = l + fullWidth;
				srcRect.set(0, 0, dw, sh);
				canvas.drawBitmap(fullBitmap, srcRect, destRect, paint);
				
				destRect.left = l + fullWidth;
				destRect.right = l + itemWidth;
				srcRect.set(dw, 0, sw, sh);
				canvas.drawBitmap(emptyBitmap, srcRect, destRect, paint);
				// 有图结束
				
				destRect.left = l;
			}
			
			destRect.left = destRect.right;
			destRect.right += itemWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		if(emptyBitmap == null) {
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			return;
		}
		
		final int pw = emptyBitmap.getWidth();
		final int ph = emptyBitmap.getHeight();
		
		if(pw <= 0 || ph <= 0) {
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			return;
		}
		
		final int n = starCount;
		
		// An exact width is split evenly over the cells; any other mode uses the bitmap's own
		// width, not capped at the spec size.
		if(wmode == MeasureSpec.EXACTLY) {
			
			itemWidth = n > 0 ? (int)(w / n) : 0;
		} else {
			
			itemWidth = pw;
		}
		
		if(hmode == MeasureSpec.EXACTLY) {
			
			itemHeight = measuredHeight;
		} else {
			
			itemHeight = ph;
		}
		
		// Cross-multiplied ratio test that shrinks the oversized side so the cell keeps the
		// bitmap's aspect ratio. With a 40x20 bitmap, exact width 300 and 5 stars, the cell is
		// 60x20; 20*40 < 60*20, so the width becomes 40.
		if(itemHeight * pw > itemWidth * ph) {
			
			itemHeight = itemWidth * ph / pw;
		} else if(itemHeight * pw < itemWidth * ph) {
			
			itemWidth = itemHeight * pw / ph;
		}
		
		// The measured width is the whole row; onDraw centres the cells vertically if the view is
		// laid out taller.
		setMeasuredDimension(itemWidth * n, itemHeight);		
	}

	/**
	 * Negative values become 0; no redraw is requested here.
	 */
	public void setMax(int maxValue) {
		
		if(maxValue < 0) {
			
			maxValue = 0;
		}
		
		this.maxValue = maxValue;
	}
	
	/**
	 * Negative counts become 0; cell width is recomputed only at the next measure pass.
	 */
	public void setNumStars(int numStars) {
		
		if(numStars < 0) {
			
			numStars = 0;
		}
		
		starCount = numStars;
	}
	
	/**
	 * The rating is not clamped; onDraw handles out-of-range values as traced there.
	 */
	public void setRating(float ratingValue) {
		
		this.ratingValue = ratingValue;
		invalidate();
	}
}
