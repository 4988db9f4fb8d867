/*
 * Carries one comic detail; its constructor assigns sort index 1 and TaskType.COMIC_SYNC via the
 * inherited SortableItem setters.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

public class ComicSyncTask extends SortableItem {
    public ComicDetailResult.ComicDetail model;

    public ComicSyncTask(ComicDetailResult.ComicDetail model) {
        this.model = model;
        setSortIndex(1);
        setPriority(TaskType.COMIC_SYNC);
    }
}
