package audio.history;

/**
 * One row of audio_book_episode_history: an episode of an audio book that was listened to.
 */
public class EpisodeHistory {
    public int episodeId;
    public int cartoonId;
}
