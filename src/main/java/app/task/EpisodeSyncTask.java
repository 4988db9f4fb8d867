/*
 * Bundles a comic detail with a raw, untyped list, so readers must cast its elements, and assigns
 * sort index 6 and TaskType.EPISODE_SYNC.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

import java.util.List;

public class EpisodeSyncTask extends SortableItem {
    public List items;
    public ComicDetailResult.ComicDetail model;

    public EpisodeSyncTask(ComicDetailResult.ComicDetail model, List items) {
        this.model = model;
        this.items = items;
        setSortIndex(6);
        setPriority(TaskType.EPISODE_SYNC);
    }
}
