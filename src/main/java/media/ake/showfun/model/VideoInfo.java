package media.ake.showfun.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import media.ake.showfun.widget.RelatedRecommendView;

/**
 * A ShowFun video (a series of episodes) as its server sends it: the detail's header and other
 * videos, the player's list. Read both as properties and through its getters by its callers.
 */
public class VideoInfo {
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("video_title")
    private String title;
    @SerializedName("image_url")
    private String cover;
    @SerializedName("author")
    private String author;
    @SerializedName("update_desc")
    private String updateDesc;
    @SerializedName("description")
    private String intro;
    @SerializedName("episode_status")
    private String episodeStatus;
    @SerializedName("episode_count")
    private int episodeCount;
    @SerializedName("hot")
    private long hot;
    @SerializedName("like_count")
    private long like;
    @SerializedName("is_like")
    private int likeState;
    @SerializedName("status")
    private int status;
    @SerializedName("episodes")
    private List<VideoEpisode> episodes;
    @SerializedName("collect_status")
    private int collectStatus;
    @SerializedName("collect_count")
    private long collectCount;
    @SerializedName("related_recommend")
    private RelatedRecommendView.RelatedRecommend relatedRecommend;
    @SerializedName("history_episode_num")
    private Integer historyEpisodeIndex;

    public String getVideoId() {
        return videoId;
    }

    /** The video's id, as the hot list and the collect tab name it. */
    public String getId() {
        return videoId;
    }

    /** 1: the signed-in user collected it. */
    public int getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    /** How many users collected it. */
    public long getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    public boolean isCollected() {
        return collectStatus == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getIntro() {
        return intro;
    }

    public String getEpisodeStatus() {
        return episodeStatus;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public long getHot() {
        return hot;
    }

    public long getLike() {
        return like;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The episodes loaded so far (the detail appends the pages it fetches). */
    public List<VideoEpisode> getEpisodes() {
        if (episodes == null) {
            episodes = new ArrayList<>();
        }
        return episodes;
    }

    public void setEpisodes(List<VideoEpisode> episodes) {
        this.episodes = episodes;
    }

    /** The server's recommendation shown over the player once its controls hide. */
    public RelatedRecommendView.RelatedRecommend getRelatedRecommend() {
        return relatedRecommend;
    }

    /** The episode (its number) the user last played, as the server knows it; null if none. */
    public Integer getHistoryEpisodeIndex() {
        return historyEpisodeIndex;
    }

    /** Whether episodes before the loaded ones exist. */
    public boolean hasPrevious() {
        return !getEpisodes().isEmpty() && getEpisodes().get(0).getEpisodeNum() > 0;
    }

    /** Whether episodes after the loaded ones exist. */
    public boolean hasNext() {
        List<VideoEpisode> list = getEpisodes();
        return list.isEmpty() ? episodeCount > 0 : list.get(list.size() - 1).getEpisodeNum() < episodeCount - 1;
    }
}
