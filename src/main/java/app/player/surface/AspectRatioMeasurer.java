package app.player.surface;

import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

/**
 * Works out the view size for a video from the parent's measure specs, layout mode, rotation and
 * sample aspect ratio. Call measure() first, then read the getters.
 */
public final class AspectRatioMeasurer {

	private int videoWidth;
	private int videoHeight;
	
	private int sarNum;
	private int sarDen;
	
	private int measuredWidth;
	private int measuredHeight;
	
	private int layoutMode = 0;
	private int videoRotation;
	
	private WeakReference viewRef;

    public AspectRatioMeasurer(View viewImpl) {
        viewRef = new WeakReference(viewImpl);
    }
	
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {

		// For 90 or 270 the specs are swapped, so the video's own axes are measured against the
		// parent's rotated axes.
		if (videoRotation == 90 || videoRotation == 270) {
			int temp = widthMeasureSpec;
			widthMeasureSpec = heightMeasureSpec;
			heightMeasureSpec = temp;
		}
		
		int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
		int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
		// In mode 3 the getters return packed MeasureSpec values, mode bits included, not plain
		// pixel sizes.
		if (layoutMode == 3) {
			// the measure specs are stored as they are
			width = widthMeasureSpec;
			height = heightMeasureSpec;
		}
		else if (videoWidth > 0 && videoHeight > 0) {

			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			
			if (widthSpecMode == MeasureSpec.AT_MOST
					&& heightSpecMode == MeasureSpec.AT_MOST) {
				// Float division, so a zero height size gives Infinity or NaN instead of throwing.
				float specAspectRatio = (float) widthSpecSize
						/ (float) heightSpecSize;
				
				float aspect;
				// Modes 4 and 5 force 16:9 and 4:3, inverted when rotated, and ignore the video
				// size and sample ratio.
				if (layoutMode == 4) {
					if (videoRotation == 90 || videoRotation == 270) {
						aspect = 0.5625f;
					}
					else {
						aspect = 1.7777778f;
					}
				} else if (layoutMode == 5) {
					if (videoRotation == 90 || videoRotation == 270) {
						aspect = 0.75f;
					}
					else {
						aspect = 1.3333334f;
					}
				}
				else {
					// Example: 720x576 with a 16:15 sample ratio gives 1.25 * 16 / 15 ≈ 1.333.
					aspect = (float) videoWidth / (float) videoHeight;
					if (sarNum > 0 && sarDen > 0) {
						aspect = aspect * sarNum / sarDen;
					}
				}
				
				// Example: a 1080x1920 parent (0.5625) with 16:9 video is "wider". Mode 0 then
				// gives 1080x607, and mode 1 gives 3413x1920.
				boolean shouldBeWider = aspect > specAspectRatio;
				switch (layoutMode) {
				case 1:
					// fill the parent, the overflowing side is cut off
					if (shouldBeWider) {
						width = (int) (heightSpecSize * aspect);
						height = heightSpecSize;
					}
					else {
						width = widthSpecSize;
						height = (int) (widthSpecSize / aspect);
					}
					break;
				case 0:
				case 4:
				case 5:
					// fit inside the parent
					if (shouldBeWider) {
						width = widthSpecSize;
						height = (int) (widthSpecSize / aspect);
					}
					else {
						width = (int) (heightSpecSize * aspect);
						height = heightSpecSize;
					}
					break;
				// Covers mode 2 and any other unlisted value. The video is never scaled up, only
				// down to fit.
				default:
					// video size, limited by the parent
					if (shouldBeWider) {
						width = Math.min(videoWidth, widthSpecSize);
						height = (int) (width / aspect);
					}
					else {
						height = Math.min(videoHeight, heightSpecSize);
						width = (int) (height * aspect);
					}
					break;
				}
			}
			else if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				width = widthSpecSize;
				height = heightSpecSize;
				// adjust size based on aspect ratio
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			}
			else if (widthSpecMode == MeasureSpec.EXACTLY) {
				// only the width is fixed, adjust the height to match aspect
				// ratio if possible
				width = widthSpecSize;
				height = width * videoHeight / videoWidth;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					// couldn't match aspect ratio within limit, choose another
					// option
					height = heightSpecSize;
				}
			}
			else if (heightSpecMode == MeasureSpec.EXACTLY) {
				// only the height is fixed, adjust the width to match aspect
				// ratio if possible
				height = heightSpecSize;
				width = height * videoWidth / videoHeight;
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					// couldn't match aspect ratio within limit, choose another
					// option
					width = widthSpecSize;
				}
			}
			else {
				// neither the width nor the height are fixed, try to use actual
				// video size
				width = videoWidth;
				height = videoHeight;
				// The height is clamped first. The width clamp can then shrink both again, so both
				// limits hold afterwards.
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					width = videoWidth * heightSpecSize / videoHeight;
					height = heightSpecSize;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					width = widthSpecSize;
					height = videoHeight * widthSpecSize / videoWidth;
				}
			}
		}

		measuredWidth = width;
		measuredHeight = height;
	}

	public int getMeasuredHeight() {
		return measuredHeight;
	}
	
	public int getMeasuredWidth() {
		return measuredWidth;
	}
	
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	
	public void setVideoRotation(int videoRotation) {
		this.videoRotation = videoRotation;
	}
	
	public void setSampleAspectRatio(int num, int den) {
		this.sarNum = num;
		this.sarDen = den;
	}
	
	public void setVideoSize(int width, int height) {
		this.videoWidth = width;
		this.videoHeight = height;
	}
}
