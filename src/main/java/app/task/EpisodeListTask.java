/*
 * Pairs a comic detail with one forum post and assigns sort index 4 and TaskType.EPISODE_LIST in
 * the constructor.
 */
package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

import com.sysato.comic.models.ApiDetailForumResult;

public class EpisodeListTask extends SortableItem {
    /**
     * Holds the newest forum post (ApiDetailForumResult.DetailForumResult), not a ComicDetailEpisodesResult.Episode as in EpisodeLoadTask.
     */
    public ApiDetailForumResult.DetailForumResult episode;
    public ComicDetailResult.ComicDetail model;

    /**
     * The model and episode are stored as given, with no null check, before the inherited setters
     * run.
     */
    public EpisodeListTask(ComicDetailResult.ComicDetail model, ApiDetailForumResult.DetailForumResult episode) {
        this.model = model;
        this.episode = episode;
        setSortIndex(4);
        setPriority(TaskType.EPISODE_LIST);
    }
}
