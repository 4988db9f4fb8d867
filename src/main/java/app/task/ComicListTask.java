/*
 * Wraps a comic detail with an untyped list; the constructor hands sort index 5 and
 * TaskType.COMIC_LIST to the inherited SortableItem setters.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

import java.util.List;

public class ComicListTask extends SortableItem {
    public List items;
    public ComicDetailResult.ComicDetail model;

    public ComicListTask(ComicDetailResult.ComicDetail model, List items) {
        this.model = model;
        this.items = items;
        setSortIndex(5);
        setPriority(TaskType.COMIC_LIST);
    }
}
