/*
 * An abstract brightness display that inflates its layout and binds an icon and a progress bar.
 * setBrightnessLevel makes the view visible and fills the bar. It picks a low, medium or high icon
 * from the level, then optionally reports the level through onLevelChanged, which a subclass
 * supplies.
 */
package media.ake.base.player.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import media.ake.base.player.R$drawable;
import media.ake.base.player.R$id;
import media.ake.base.player.R$layout;

public abstract class BrightnessIndicator extends ConstraintLayout {
	private AppCompatImageView icon;
	private ProgressBar progressBar;

	public BrightnessIndicator(Context context) {
		super(context);
		
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R$layout.brightnessIndicator, this);
		icon = findViewById(R$id.icon);
		progressBar = findViewById(R$id.progressBar);
	}

	public void setBrightnessLevel(int level, boolean notifyCallback) {
		setVisibility(VISIBLE);
		progressBar.setProgress(level);
		
		// A level of 0 or below shows the low icon, and 100 or above shows the high icon. Anything
		// between, such as 50, shows medium. The bar receives the raw level unchanged.
		if (level <= 0) {
			icon.setImageResource(R$drawable.brightnessLow);
		} else if (level >= 100) {
			icon.setImageResource(R$drawable.brightnessHigh);
		} else {
			icon.setImageResource(R$drawable.brightnessMedium);
		}

		// Passing false lets a caller update the display without triggering the subclass hook.
		if (notifyCallback) {
			onLevelChanged(level);
		}
	}
	
	abstract void onLevelChanged(int level);
}
