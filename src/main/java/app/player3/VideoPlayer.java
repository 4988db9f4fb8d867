/*
 * Time values are longs throughout, so a position read from getCurrentPosition can go straight
 * back into seekTo, and danmu can either be sent through a text filter or added as ready items.
 */
package app.player3;

import android.view.MotionEvent;

import danmufilter.DanMuTextFilter;
import app.player.model.DanMuRenderItem;

import media.ake.base.player.danmu.DanMuItem;

/**
 * The player contract that callers use for playback, seeking, resize mode, mute and danmu.
 */
public interface VideoPlayer {
    long getCurrentPosition();

    DanMuRenderItem getSelectedDanmu();

    long getDuration();

    boolean handleTouch(MotionEvent event);

    boolean isPlaying();

    void pause();

    void seekTo(long position);

    void setMuted(boolean muted);

    void setResizeMode(int resizeMode);

    boolean sendDanmu(DanMuTextFilter filter);

    void addDanmu(DanMuItem item);

    void setVolumeMuted(boolean muted);

    void hide();

    void setDanmakuEnabled(boolean enabled);
}
