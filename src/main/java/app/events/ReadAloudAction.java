package app.events;

public enum ReadAloudAction {
    START,
    STOP,
    NEXT,
    PREV,
    PROGRESS,
    PLAY_NEXT_CHAPTER_DELAY;

    /**
     * Computed once from values() when the class is initialized.
     */
    private static final r8.a_2 entries = r8.b_2.a(values());
}
