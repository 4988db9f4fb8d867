/*
 * Immutable value holding a video id and an episode id, with equality, hashing and a text form all
 * based on both ids.
 */
package event;

public final class AdUnlockEvent {
    private final int videoId;
    private final int episodeId;

    public AdUnlockEvent(int videoId, int episodeId) {
        this.videoId = videoId;
        this.episodeId = episodeId;
    }

    public final int getEpisodeId() {
        return episodeId;
    }

    public final int getVideoId() {
        return videoId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof AdUnlockEvent)) return false;
        AdUnlockEvent that = (AdUnlockEvent) o;
        if (this.videoId != that.videoId) return false;
        if (this.episodeId != that.episodeId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Equal events get equal hashes; for example ids (1, 2) give 1 * 31 + 2 = 33, and large
        // ids wrap on int overflow without breaking that rule.
        return videoId * 31 + episodeId;
    }

    @Override
    public String toString() {
        return "AdUnlockEvent(" +
                "videoId=" + videoId +
                ", episodeId=" + episodeId +
                ')';

    }
}
