package app.task;

import app.task.base.SortableItem;
import app.task.base.TaskType;

import com.sysato.comic.models.ComicDetailResult;

import app.home.model.ShareDetailResult;

public class EpisodeListTask extends SortableItem {
    /**
     * Holds a ShareDetail, not a ComicDetailEpisodesResult.Episode as in EpisodeLoadTask.
     */
    public ShareDetailResult.ShareDetail episode;
    public ComicDetailResult.ComicDetail model;

    public EpisodeListTask(ComicDetailResult.ComicDetail model, ShareDetailResult.ShareDetail episode) {
        this.model = model;
        this.episode = episode;
        // Sort index 4.
        setSortIndex(4);
        setPriority(TaskType.EPISODE_LIST);
    }
}
