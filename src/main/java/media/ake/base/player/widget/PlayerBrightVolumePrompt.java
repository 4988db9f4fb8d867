/*
 * Overlay that stacks a brightness indicator and a volume indicator and shows at most one of them,
 * hiding the other. Each indicator's onLevelChanged forwards to the BrightVolumeCallback, if one
 * is set. A Handler on the constructing thread's looper hides the whole prompt one second after a
 * transient brightness display. The volume methods cancel that pending hide first.
 */
package media.ake.base.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class PlayerBrightVolumePrompt extends ConstraintLayout {
	public interface BrightVolumeCallback {
		void onBrightnessChanged(int value);
		void onVolumeChanged(int value);
	}

	private BrightnessIndicator brightnessView;
	private VolumeIndicator volumeView;
	private final Handler handler;

	public PlayerBrightVolumePrompt(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Handler(Callback) binds to the looper of the thread running the constructor, so delayed
		// messages are handled on that thread.
		handler = new Handler(this::handleMessage);
		initViews();
	}

	/**
	 * Read each time an indicator changes level; while it is null, level changes are only
	 * displayed.
	 */
	private BrightVolumeCallback callback;

	private void initViews() {
		addView(brightnessView = new BrightnessIndicator(getContext()) {
			@Override
			void onLevelChanged(int level) {
				if (callback != null) {
					callback.onBrightnessChanged(level);
				}
			}
		});
		brightnessView.setVisibility(GONE);

		addView(volumeView = new VolumeIndicator(getContext()) {
			@Override
			void onLevelChanged(int level) {
				if (callback != null) {
					callback.onVolumeChanged(level);
				}
			}
		});
		volumeView.setVisibility(GONE);
	}

	// Message 10001 hides the whole prompt after a delayed brightness display.
	private boolean handleMessage(Message message) {
		if (message.what == 10001) {
			setVisibility(GONE);
		}

		// Returning false lets the Handler's own handleMessage run as well; it does nothing here.
		return false;
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void showVolume() {
		// Cancelling the pending hide prevents an earlier transient brightness timer from hiding
		// the volume display a moment later.
		handler.removeMessages(10001);
		setVisibility(VISIBLE);
		brightnessView.setVisibility(GONE);
		volumeView.setVisibility(VISIBLE);
	}

	public void showBrightness() {
		setVisibility(VISIBLE);
		brightnessView.setVisibility(VISIBLE);
		volumeView.setVisibility(GONE);
	}

	public void showVolumeLevel(int level) {
		handler.removeMessages(10001);
		setVisibility(VISIBLE);
		brightnessView.setVisibility(GONE);
		// setVolumeLevel makes the volume view visible itself and always invokes the volume
		// callback.
		volumeView.setVolumeLevel(level);
	}

	public void showBrightnessLevel(int level) {
		showBrightnessLevel(level, true);
	}

	public void showBrightnessLevel(int level, boolean notifyCallback) {
		setVisibility(VISIBLE);
		volumeView.setVisibility(GONE);
		brightnessView.setBrightnessLevel(level, notifyCallback);
	}

	public void setBrightVolumeCallback(BrightVolumeCallback callback) {
		this.callback = callback;
	}

	/**
	 * For example, a call with 40 shows the level without notifying the callback. The prompt hides
	 * 1000 ms later, unless another transient call restarts the timer or a volume method cancels
	 * it.
	 */
	public void showBrightnessTransient(int level) {
		showBrightnessLevel(level, false);
		handler.removeMessages(10001);
		handler.sendEmptyMessageDelayed(10001, 1000);
	}
}
