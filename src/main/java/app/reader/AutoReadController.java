package app.reader;

import android.os.Handler;
import android.os.Looper;

import com.sysato.comic.logics.book.AutoLevel;

/**
 * Reads a novel chapter by itself: each cycle lasts its level's time, then the page turns and the
 * next cycle starts, until it is stopped. Paused, it keeps its level and starts a new cycle on
 * resume. The levels go round 1, 2, 3.
 */
public class AutoReadController {
    private final AutoReadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycleEnd = this::onCycleEnd;
    private AutoLevel level = AutoLevel.LEVEL_1;
    private boolean running;
    private boolean paused;

    public AutoReadController(AutoReadCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    public AutoLevel getLevel() {
        return level;
    }

    /** A null level keeps the current one. */
    public void start(AutoLevel startLevel) {
        if (startLevel != null) {
            level = startLevel;
        }
        running = true;
        paused = false;
        callback.onStart();
        callback.onLevelChanged(level);
        startCycle();
    }

    public void stop() {
        if (running) {
            running = false;
            paused = false;
            handler.removeCallbacks(cycleEnd);
            callback.onStop();
        }
    }

    public void pause() {
        if (running) {
            paused = true;
            handler.removeCallbacks(cycleEnd);
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            startCycle();
        }
    }

    public void switchLevel() {
        AutoLevel[] levels = AutoLevel.values();
        level = levels[(level.ordinal() + 1) % levels.length];
        callback.onLevelChanged(level);
        if (running && !paused) {
            startCycle();
        }
    }

    private void startCycle() {
        handler.removeCallbacks(cycleEnd);
        callback.onCycleStart(level);
        handler.postDelayed(cycleEnd, level.getTime());
    }

    private void onCycleEnd() {
        callback.onTick();
        if (running && !paused) {
            startCycle();
        }
    }
}
