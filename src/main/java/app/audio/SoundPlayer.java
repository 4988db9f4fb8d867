/*
 * Plays one bundled sound effect through a SoundPool on the voice-call stream, with up to two
 * streams at once. loadSound must run before playSound; it stores the pool's sample id under key
 * 1, and release stops that sample and frees the pool.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.sysato.comic.base.audio.helper.R;

public class SoundPlayer {

    private SoundPool soundPool;
    private SparseIntArray soundIds;

    public SoundPlayer() {
        soundPool = new SoundPool(2, AudioManager.STREAM_VOICE_CALL, 5);
        soundIds = new SparseIntArray();
    }

    //加载音效
    public void loadSound(Context context) {
        if (null == soundIds) {
            soundIds = new SparseIntArray();
        }
        soundIds.put(1, soundPool.load(context, R.raw.sound_effect, 1));
    }

    //播放音效
    public void playSound() {
        if (null == soundPool || null == soundIds) {
            return;
        }
        // Before loadSound, get(1) yields 0, which is not a loaded sample id.
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    //释放资源
    public void release() {
        if (null == soundPool || null == soundIds) {
            return;
        }
        soundPool.stop(soundIds.get(1));
        soundPool.release();
    }
}
