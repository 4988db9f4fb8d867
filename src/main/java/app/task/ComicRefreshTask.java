/*
 * Carries one comic detail with sort index 0, the lowest used by these task classes, and priority
 * TaskType.COMIC_REFRESH.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

public class ComicRefreshTask extends SortableItem {
    public ComicDetailResult.ComicDetail model;

    public ComicRefreshTask(ComicDetailResult.ComicDetail model) {
        this.model = model;
        setSortIndex(0);
        setPriority(TaskType.COMIC_REFRESH);
    }
}
