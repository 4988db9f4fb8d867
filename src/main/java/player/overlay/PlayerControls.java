/*
 * Contract for a video player control overlay. setup wires the window, a danmu popup listener, two
 * Kotlin function callbacks for fullscreen and lock, and a click handler for each action button.
 * The getters expose the views an owner updates, and prepare, reset, pause, resume and release
 * cover the lifecycle. Nested PlayerFlags holds one process-wide enabled switch that starts true.
 */
package player.overlay;

import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.danmu.DanMuPopupWindow;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;

import kotlin.jvm.functions.Function1;

public interface PlayerControls {
  /**
   * Shortcut to the single PlayerFlags instance.
   */
  static final PlayerFlags DEFAULT = PlayerFlags.INSTANCE;

  void prepare();

  void setup(Window window, DanMuPopupWindow.Listener listener, Function1 onFullscreen, Function1 onLock,
             View.OnClickListener onShare, View.OnClickListener onChannel, View.OnClickListener onSubscribe,
             View.OnClickListener onAddPlaylist, View.OnClickListener onReport, View.OnClickListener onComment,
             View.OnClickListener onLike, View.OnClickListener onFavorite, View.OnClickListener onCut,
             View.OnClickListener onSize, View.OnClickListener onSkinSetting, View.OnClickListener onHide);

  AppCompatImageView getDanmuSwitcher();

  AppCompatTextView getCommentNum();

  AppCompatImageView getFavorite();

  AppCompatImageView getLike();

  AppCompatTextView getLikeNum();

  AppCompatImageView getPlayBtn();

  ConstraintLayout getRoot();

  DefaultTimeBar getFakeSeekBar();

  AppCompatTextView getEpisodeTitle();

  AppCompatTextView getTitle();

  PlayerControlView getPlayerControlView();

  ConstraintLayout getOverlayContainer();

  void setRelateCover(String cover);

  void reset();

  void release();

  void pause();

  void resume();

  public final class PlayerFlags {
    static final PlayerFlags INSTANCE;
    /**
     * Static, so every caller shares this one value; the instance methods only read and write it.
     */
    private static boolean enabled;

    /**
     * Private, so INSTANCE is the only object of this type.
     */
    private PlayerFlags() {
    }

    public final boolean isEnabled() {
      return enabled;
    }

    public final void setEnabled(boolean enabled) {
      PlayerFlags.enabled = enabled;
    }

    static {
      // Runs once at class load: creates the single instance and turns the flag on before any
      // caller can read it.
      PlayerFlags flags = new PlayerFlags();
      INSTANCE = flags;
      enabled = true;
    }
  }
}
