/*
 * Shows and hides a Lottie animation view by posting messages to one handler, so a delayed show
 * can be cancelled by a later hide; showDelayed and hideLoading share that message queue.
 */
package media.ake.showfun.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

public class PlayerLoadingView extends LottieAnimationView {

  public PlayerLoadingView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Pending delayed shows are dropped before the hide is posted, so a showDelayed call made less
   * than 500 ms earlier never makes the view visible.
   */
  public void hideLoading() {
    visibilityHandler.removeMessages(100001);
    visibilityHandler.sendEmptyMessage(100002);
  }

  // Hides the view now and shows it again after 500 ms unless hideLoading() cancels it.
  public void showDelayed() {
    visibilityHandler.sendEmptyMessage(100002);
    visibilityHandler.sendEmptyMessageDelayed(100001, 500);
  }

  // Message 100001 shows the view, 100002 hides it.
  public final Handler visibilityHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull final Message msg) {
      switch (msg.what) {
        case 100001:
          setVisibility(VISIBLE);
          break;
        case 100002:
          setVisibility(GONE);
          break;
      }
      // Every message counts as handled, and unknown codes are ignored.
      return true;
    }
  });
}
