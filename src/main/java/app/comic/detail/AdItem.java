package app.comic.detail;

import com.bravovio.ad.NativeAdLoader;

/** The native ad row after an episode's pages; the reader hands it its ad loader. */
public class AdItem extends SortableItem {
    public NativeAdLoader ad;

    public AdItem(NativeAdLoader ad) {
        this.ad = ad;
        setSortKey(CameraAlbumListener.AD);
        setPriority(BaseRecyclerAdapter.AD);
    }
}
