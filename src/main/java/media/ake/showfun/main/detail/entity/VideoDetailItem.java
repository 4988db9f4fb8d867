package media.ake.showfun.main.detail.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import media.ake.showfun.main.detail.VideoDetailDeserializer;
import media.ake.showfun.model.VideoInfo;

/**
 * A row of a video's detail page, by the server's "type": the header (the video and its episode
 * strip), the other videos' title, and an other video.
 */
@JsonAdapter(VideoDetailDeserializer.class)
public abstract class VideoDetailItem {
    public static class Header extends VideoDetailItem {
        @SerializedName("video_info")
        private VideoInfo videoInfo;
        private transient boolean expanded;
        private transient int episodeIndex;
        private transient int scrollOffset;

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /** An expanded header (the page's only row) fills the page. */
        public boolean isFullSpan() {
            return expanded;
        }

        public int getEpisodeIndex() {
            return episodeIndex;
        }

        public void setEpisodeIndex(int episodeIndex) {
            this.episodeIndex = episodeIndex;
        }

        public int getScrollOffset() {
            return scrollOffset;
        }

        public void setScrollOffset(int scrollOffset) {
            this.scrollOffset = scrollOffset;
        }
    }

    public static class OtherVideoTitle extends VideoDetailItem {
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class OtherVideo extends VideoDetailItem {
        @SerializedName("video_info")
        private VideoInfo videoInfo;

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }
    }
}
