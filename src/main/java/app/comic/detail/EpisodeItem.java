/*
 * Data for one episode row: the constructor fixes its sort key and priority, and the fields carry
 * the episode, its detail, a colour index and a badge flag.
 */
package app.comic.detail;

import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

public class EpisodeItem extends SortableItem{

    public EpisodeItem() {
        setSortKey(CameraAlbumListener.EPISODE);
        setPriority(BaseRecyclerAdapter.EPISODE);
    }

    public ComicDetailResult.ComicDetail detail;
    public ComicDetailEpisodesResult.Episode episode;

    public int colorIndex;

    public boolean showBadge = false;

}
