package app.comic.detail;

/** The row of a comment section that has no comments yet, in the colours of the reader's theme. */
public class FolderDao {
    int colorIndex;

    public FolderDao(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }
}
