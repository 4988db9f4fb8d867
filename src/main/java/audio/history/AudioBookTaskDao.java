/*
 * Data-access contract for episode task rows, which are looked up by an integer task status.
 */
package audio.history;

import java.util.List;

public interface AudioBookTaskDao {
    void addTask(EpisodeHistory episodeHistory);

    List<EpisodeHistory> getTasks(int taskStatus);
}
