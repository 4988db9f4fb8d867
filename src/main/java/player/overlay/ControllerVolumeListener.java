/*
 * Routes stream events to a PlayerOverlayView: stream-type changes go through DanmuHelper with
 * this listener as the host, while volume and mute changes go to the overlay's static
 * applyVolumeChangeStatic together with the owner.
 */
package player.overlay;

import app.player3.DanmuHelper;
import app.player3.StreamVolumeManager;

public final class ControllerVolumeListener implements StreamVolumeManager.DanmuHost {
  public final PlayerOverlayView owner;

  public ControllerVolumeListener(PlayerOverlayView owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onStreamTypeChanged(int streamType) {
    DanmuHelper.applyDanmuState(this, streamType);
  }

  @Override
  public final void onStreamVolumeChanged(int volume, boolean muted) {
    // The owner is passed explicitly because the target is a static method.
    PlayerOverlayView.applyVolumeChangeStatic(this.owner, volume, muted);
  }
}
