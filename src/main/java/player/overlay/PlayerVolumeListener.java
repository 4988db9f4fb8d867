/*
 * Routes stream events to a VideoPlayerView: stream-type changes go through DanmuHelper with this
 * listener as the host, while volume and mute changes go to the player's static
 * applyBrightVolumeFromPrompt together with the owner.
 */
package player.overlay;

import app.player3.DanmuHelper;
import app.player3.StreamVolumeManager;

public final class PlayerVolumeListener implements StreamVolumeManager.DanmuHost {
  public final VideoPlayerView owner;

  public PlayerVolumeListener(VideoPlayerView videoPlayerView) {
    super();
    this.owner = videoPlayerView;
  }

  @Override
  public void onStreamTypeChanged(int streamType) {
    DanmuHelper.applyDanmuState(this, streamType);
  }

  /**
   * Callback from stream change on the system.
   */
  @Override
  public final void onStreamVolumeChanged(int volume, final boolean muted) {
    // The owner is passed explicitly because the target is a static method.
    VideoPlayerView.applyBrightVolumeFromPrompt(this.owner, volume, muted);
  }
}
