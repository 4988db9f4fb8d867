package app.reader;

import com.sysato.comic.logics.book.AutoLevel;

/**
 * What the novel reader does while it reads by itself: a cycle of the level's time starts
 * (onCycleStart), the page turns at its end (onTick), the level changes, reading starts or stops.
 */
public interface AutoReadCallback {
    void onCycleStart(AutoLevel level);

    void onLevelChanged(AutoLevel level);

    void onTick();

    void onStart();

    void onStop();
}
