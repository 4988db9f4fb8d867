package app.comic.detail;

/**
 * The priorities of the reader's rows, in the order the sorted list shows them: the pages, then
 * the ad, the episode's own row, the update tip, recommendations and the bottom space.
 */
public interface BaseRecyclerAdapter {
    int PICTURE = 1;
    int AD = 2;
    int EPISODE = 3;
    int UPDATE_TIP = 4;
    int TAG_GROUP = 5;
    int SECTION_PRIORITY = 6;
    int EVALUATION_PRIORITY = 7;
    int BOTTOM_SPACE = 8;
}
