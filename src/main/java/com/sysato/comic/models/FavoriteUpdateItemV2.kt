/*
 * Gson model of one favorited comic's update state: unread comic and video episode ids and counts,
 * fee, serial and update status, favorite type and update time. img_url is declared in the body,
 * so the generated equals, hashCode and copy ignore it. Its natural order puts the newest
 * updated_at first, so sorting a list brings the latest updates to the top.
 */
package com.sysato.comic.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FavoriteUpdateItemV2(
    /**
     * 漫画id
     */
    @SerializedName("id")
    var id: Int = 0,
    /**
     * 未阅读的漫画章节Id
     */
    @SerializedName("episode_id")
    var episode_id: Int = 0,
    /**
     * 漫画标题
     */
    @SerializedName("name")
    var name: String? = null,
    /**
     * 漫画的章节总数
     */
    @SerializedName("episodes_count")
    var episodes_count: Int = 0,
    @SerializedName("fee_type")
    var fee_type: Int = 0,
    /**
     * 漫画的连载情况
     */
    @SerializedName("status")
    var status: Int = 0,
    /**
     * 未阅读的视频章节Id
     */
    @SerializedName("video_episodes_id")
    var video_episodes_id: Int = 0,
    /**
     * 视频章节的总数
     */
    @SerializedName("video_episodes_count")
    var video_episodes_count: Int = 0,
    /**
     * 漫画更新状态
     */
    @SerializedName("update_status")
    var update_status: Int = 0,
    /**
     * 收藏类型
     */
    @SerializedName("type")
    var type: Int = 0,
    /**
     * 漫画的更新时间
     */
    @SerializedName("updated_at")
    var updated_at: Long = 0
) :Comparable<FavoriteUpdateItemV2>{
    /**
     * 漫画图片
     */
    var img_url: String? = null
    /**
     * The arguments are swapped, so a larger updated_at sorts earlier: with this at 100 and other
     * at 200, compare(200, 100) gives 1 and this goes after other. Equal times compare as 0
     * whatever the other fields hold.
     */
    override fun compareTo(other: FavoriteUpdateItemV2): Int {
        return compare(other.updated_at, this.updated_at)
    }

    /**
     * Unlike the generated data-class string, this one includes img_url but does not print
     * update_status.
     */
    override fun toString(): String {
        return "FavoriteUpdateItemV2{" +
                "id=" + id +
                ", episode_id=" + episode_id +
                ", name='" + name + '\'' +
                ", episodes_count=" + episodes_count +
                ", fee_type=" + fee_type +
                ", status=" + status +
                ", video_episodes_id=" + video_episodes_id +
                ", video_episodes_count=" + video_episodes_count +
                ", img_url='" + img_url + '\'' +
                ", type=" + type +
                ", updated_at=" + updated_at +
                '}'
    }

    companion object {
        /**
         * Returns only -1, 0 or 1; for example, compare(5, 9) is -1.
         */
        fun compare(l: Long, l1: Long) = if (l < l1) -1 else if (l == l1) 0 else 1
    }
}
