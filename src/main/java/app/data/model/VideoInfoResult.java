/*
 * Maps a JSON video-detail response: status, message and a data object with one video, its play
 * addresses, its episodes and an int array under lost_episodes. It declares its own status and
 * message and has no timestamp. Every nested class binds JSON keys through fastjson2 annotations
 * and defines toString. Printing the top-level result therefore walks the whole tree, with arrays
 * rendered through Arrays.toString.
 */
package app.data.model;

import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class VideoInfoResult {
    @com.alibaba.fastjson2.annotation.JSONField(
            name = "status"
    )
    public String status;
    @com.alibaba.fastjson2.annotation.JSONField(
            name = "message"
    )
    public String message;
    @com.alibaba.fastjson2.annotation.JSONField(
            name = "data"
    )
    public VideoInfo data;

    @Override
    public String toString() {
        return "VideoInfoResult{status='" + this.status + '\'' + ", message='" + this.message + '\'' + ", data=" + this.data + '}';
    }

    @com.alibaba.fastjson2.annotation.JSONType
    public static class VideoInfo {
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "id"
        )
        public int id = -1;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "title"
        )
        public String title;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "image"
        )
        public String image;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "play_addresses"
        )
        public PlayAddress[] playAddresses;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "episodes_count"
        )
        public int episodesCount;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "episodes"
        )
        public Episode[] episodes;
        @com.alibaba.fastjson2.annotation.JSONField(
                name = "lost_episodes"
        )
        public int[] lostEpisodes;

        @Override
        public String toString() {
            // The labels differ from the JSON keys (addresses, episodeNum). Arrays.toString prints
            // null for an absent array instead of throwing, giving for example lostEpisodes=null.
            return "VideoInfo{id=" + this.id + ", title='" + this.title + '\'' + ", image='" + this.image + '\'' + ", addresses=" + Arrays.toString(this.playAddresses) + ", episodeNum=" + this.episodesCount + ", episodes=" + Arrays.toString(this.episodes) + ", lostEpisodes=" + Arrays.toString(this.lostEpisodes) + '}';
        }

        @com.alibaba.fastjson2.annotation.JSONType
        public static class PlayAddress {
            @com.alibaba.fastjson2.annotation.JSONField(
                    name = "type"
            )
            public String type;
            @com.alibaba.fastjson2.annotation.JSONField(
                    name = "name"
            )
            public String name;
            @com.alibaba.fastjson2.annotation.JSONField(
                    name = "url"
            )
            public String url;

            @Override
            public String toString() {
                return "PlayAddress{type='" + this.type + '\'' + ", name='" + this.name + '\'' + ", url='" + this.url + '\'' + '}';
            }
        }

        @com.alibaba.fastjson2.annotation.JSONType
        public static class Episode {
            @com.alibaba.fastjson2.annotation.JSONField(
                    name = "id"
            )
            public int id;
            @com.alibaba.fastjson2.annotation.JSONField(
                    name = "title"
            )
            public String title;
            /**
             * These three fields carry no JSONField, so fastjson2 binds them by field name, to the
             * keys image, description and weight.
             */
            public String image;
            public String description;
            public int weight;

            @Override
            public String toString() {
                return "Episode{id=" + this.id + ", title='" + this.title + '\'' + ", image='" + this.image + '\'' + ", description='" + this.description + '\'' + ", weight=" + this.weight + '}';
            }
        }
    }
}
