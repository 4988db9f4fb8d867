/*
 * Six read-aloud control actions, with a Kotlin EnumEntries list built from values() in
 * declaration order.
 */
package app.events;

public enum ReadAloudAction {
    START,
    STOP,
    NEXT,
    PREV,
    PROGRESS,
    PLAY_NEXT_CHAPTER_DELAY;

    private static final kotlin.enums.EnumEntries<ReadAloudAction> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
