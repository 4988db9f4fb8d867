/*
 * Value object for one played episode, identified by the pair of video id and episode. equals and
 * hashCode compare only those two fields, so two records for the same pair are equal.
 */
package app.playrecord;

public final class VideoPlayRecordEntity {
    private final int videoId;
    private final int episode;

    /**
     * Nothing in this class assigns it, and equals, hashCode and toString all leave it out.
     */
    private int reserved;

    public VideoPlayRecordEntity(int videoId, int episode) {
        this.videoId = videoId;
        this.episode = episode;
    }

    public final int getEpisode() {
        return this.episode;
    }

    public final int getVideoId() {
        return this.videoId;
    }

    public final int getReserved() {
        return this.reserved;
    }

    public String toString() {
        return "VideoPlayRecordEntity(videoId=" + this.videoId + ", episode=" + this.episode + ")";
    }

    public int hashCode() {
        // Example: videoId 2 and episode 5 give 2 * 31 + 5 = 67. This uses the same two fields as
        // equals, so equal records always hash alike.
        return this.videoId * 31 + this.episode;
    }

    public boolean equals(Object other) {
        // A reference to the same object is equal at once; otherwise both ids must match, and any
        // other type or null gives false.
        if (this != other) {
            if (other instanceof VideoPlayRecordEntity) {
                VideoPlayRecordEntity entity = (VideoPlayRecordEntity) other;
                if (this.videoId == entity.videoId) {
                    if (this.episode == entity.episode) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
