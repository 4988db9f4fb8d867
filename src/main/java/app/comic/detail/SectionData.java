/*
 * Model for one section row, ordered by a fixed sort key and priority set in its constructor.
 */
package app.comic.detail;

import java.util.List;

public class SectionData  extends SortableItem {
    // 色系索引 (0-4)
    public int colorIndex;
    public List items;
    public int totalCount;

    public SectionData() {
        setSortKey(CameraAlbumListener.SECTION_KEY);
        setPriority(BaseRecyclerAdapter.SECTION_PRIORITY);
    }
}
