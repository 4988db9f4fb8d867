/*
 * An abstract volume display that inflates its layout and binds an icon and a progress bar.
 * setVolumeLevel makes the view visible, sets the bar, and shows the off icon at 0 or below and
 * the on icon otherwise. It then always reports the level through onLevelChanged.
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

public abstract class VolumeIndicator extends ConstraintLayout {
	private AppCompatImageView icon;
	private ProgressBar progressBar;

	public VolumeIndicator(Context context) {
		super(context);
		
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R$layout.volumeIndicator, this);
		icon = findViewById(R$id.icon);
		progressBar = findViewById(R$id.progressBar);
	}

	public void setVolumeLevel(int level) {
		setVisibility(VISIBLE);
		progressBar.setProgress(level);
		
		if (level <= 0) {
			icon.setImageResource(R$drawable.volumeOff);
		} else {
			icon.setImageResource(R$drawable.volumeOn);
		}

		// Called on every update, with no flag to suppress it as the brightness version has.
		onLevelChanged(level);
	}
	
	abstract void onLevelChanged(int level);
}
