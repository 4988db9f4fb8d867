/*
 * Pairs a comic detail with a single episode from the episodes result and, when built, sets sort
 * index 2 and TaskType.EPISODE_LOAD on the inherited SortableItem.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

public class EpisodeLoadTask extends SortableItem {
    public ComicDetailEpisodesResult.Episode episode;
    public ComicDetailResult.ComicDetail model;

    public EpisodeLoadTask(ComicDetailResult.ComicDetail model, ComicDetailEpisodesResult.Episode episode) {
        this.model = model;
        this.episode = episode;
        setSortIndex(2);
        setPriority(TaskType.EPISODE_LOAD);
    }
}
