/*
 * Row model for one comic picture, carrying its image data and comic info plus the showRetry and
 * useFileScheme flags that PictureBinder reads and updates.
 */
package app.comic.detail;

import app.home.model.ComicPicturesResult;
import com.sysato.comic.models.ComicDetailResult;

public class PictureItem extends SortableItem{
    public ComicDetailResult.ComicDetail imageInfo;
    public ComicPicturesResult.PictureItem imageData;
    public int position;
    public int groupId;
    public int viewType;
    public boolean showRetry;
    public boolean useFileScheme;

    public PictureItem() {
        setSortKey(CameraAlbumListener.PICTURE);
        setPriority(BaseRecyclerAdapter.PICTURE);
    }
}
