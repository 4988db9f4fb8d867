package app.comic.detail;

/** The empty row at the end of an episode, in the colours of the reader's theme. */
public class BottomSpaceData extends SortableItem {
    public int colorIndex;

    public BottomSpaceData() {
        setSortKey(CameraAlbumListener.BOTTOM_SPACE);
        setPriority(BaseRecyclerAdapter.BOTTOM_SPACE);
    }
}
