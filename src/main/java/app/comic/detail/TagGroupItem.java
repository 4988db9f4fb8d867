/*
 * Row model for a tag group: the recommendation items to show, a color index from 0 to 4 for
 * theming, a count passed on as the nested binder's position, and comic info.
 */
package app.comic.detail;

import com.sysato.comic.models.ComicDetailResult;

import java.util.List;

public class TagGroupItem  extends SortableItem{
    public List tags;//Item类型要求为：RecommendListResult.RecommendItem
    public int colorIndex;
    public int count;
    public ComicDetailResult.ComicDetail info;

    public TagGroupItem() {
        setSortKey(CameraAlbumListener.TAG_GROUP);
        setPriority(BaseRecyclerAdapter.TAG_GROUP);
    }
}
