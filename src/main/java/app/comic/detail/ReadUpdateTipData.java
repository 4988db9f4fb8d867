package app.comic.detail;

/** The row that tells when the next episode of a comic comes out. */
public class ReadUpdateTipData extends SortableItem {
    public String text;
    public int colorIndex;

    public ReadUpdateTipData(String text) {
        this.text = text;
        setSortKey(CameraAlbumListener.UPDATE_TIP);
        setPriority(BaseRecyclerAdapter.UPDATE_TIP);
    }
}
