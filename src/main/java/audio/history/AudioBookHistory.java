/*
 * A plain, mutable record of one audiobook's listening history: the book's details, the episode
 * reached, the playback position in it and a timestamp.
 */
package audio.history;

public class AudioBookHistory {
    public int historyId;
    public String cover;
    public String name;
    public String author;
    public int status;
    public int episodeCount;
    public int episodeIndex;
    public int episodeId;
    public long position;
    public long recentDate;
    /**
     * AudioBookHistoryRepository copies this to and from HistoryRecord's historyStatus field.
     */
    public int cacheState;

    public AudioBookHistory() {
    }

    @Override
    public String toString() {
        return "AudioBookHistory{id=" + this.historyId + ", cover='" + this.cover + "', name='" + this.name + "', author='" + this.author + "', status=" + this.status + ", episode_count=" + this.episodeCount + ", episode_index=" + this.episodeIndex + ", episode_id=" + this.episodeId + ", position=" + this.position + ", recent_date=" + this.recentDate + '}';
    }

    /**
     * Sets only the id; every other field keeps its default of zero or null.
     */
    public AudioBookHistory(int historyId) {
        this.historyId = historyId;
    }
}
