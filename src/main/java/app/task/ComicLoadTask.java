/*
 * Carries one comic detail and, on construction, sets sort index 3 and TaskType.COMIC_LOAD through
 * the inherited SortableItem setters.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

public class ComicLoadTask extends SortableItem {
    public ComicDetailResult.ComicDetail model;

    public ComicLoadTask(ComicDetailResult.ComicDetail model) {
        this.model = model;
        setSortIndex(3);
        setPriority(TaskType.COMIC_LOAD);
    }
}
