package app.task.base;

/**
 * The order of the detail page's sections: each section item sorts by its value, lowest first.
 */
public final class TaskType {
    public static final int COMIC_REFRESH = 0;
    public static final int COMIC_SYNC = 1;
    public static final int EPISODE_LOAD = 2;
    public static final int COMIC_LOAD = 3;
    public static final int EPISODE_LIST = 4;
    public static final int COMIC_LIST = 5;
    public static final int EPISODE_SYNC = 6;

    private TaskType() {
    }
}
