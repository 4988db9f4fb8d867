package app.comic.detail;

/**
 * The sort keys of the reader's rows: the type of each row, so that the reader keeps at most one
 * row of each trailing type.
 */
public interface CameraAlbumListener {
    int PICTURE = 1;
    int AD = 2;
    int EPISODE = 3;
    int UPDATE_TIP = 4;
    int TAG_GROUP = 5;
    int SECTION_KEY = 6;
    int EVALUATION_SORT_KEY = 7;
    int BOTTOM_SPACE = 8;
}
