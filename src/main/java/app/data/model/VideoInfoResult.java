package app.data.model;

import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

/**
 * Reply envelope holding a single VideoInfo. MemoryCache is given no invalid_time here, unlike
 * SourceListResult, which sets 300.
 */
@K0.d_2
@MemoryCache
public class VideoInfoResult {
    @K0.c_2(
            name = "status"
    )
    public String status;
    @K0.c_2(
            name = "message"
    )
    public String message;
    @K0.c_2(
            name = "data"
    )
    public VideoInfo data;

    @Override
    public String toString() {
        return "VideoInfoResult{status='" + this.status + '\'' + ", message='" + this.message + '\'' + ", data=" + this.data + '}';
    }

    @K0.d_2
    public static class VideoInfo {
        @K0.c_2(
                name = "id"
        )
        public int id = -1;
        @K0.c_2(
                name = "title"
        )
        public String title;
        @K0.c_2(
                name = "image"
        )
        public String image;
        @K0.c_2(
                name = "play_addresses"
        )
        public PlayAddress[] playAddresses;
        @K0.c_2(
                name = "episodes_count"
        )
        public int episodesCount;
        @K0.c_2(
                name = "episodes"
        )
        public Episode[] episodes;
        @K0.c_2(
                name = "lost_episodes"
        )
        public int[] lostEpisodes;

        /**
         * Arrays.toString prints "null" for any array absent from the reply, so this works on
         * partial data.
         */
        @Override
        public String toString() {
            return "VideoInfo{id=" + this.id + ", title='" + this.title + '\'' + ", image='" + this.image + '\'' + ", addresses=" + Arrays.toString(this.playAddresses) + ", episodeNum=" + this.episodesCount + ", episodes=" + Arrays.toString(this.episodes) + ", lostEpisodes=" + Arrays.toString(this.lostEpisodes) + '}';
        }

        @K0.d_2
        public static class PlayAddress {
            @K0.c_2(
                    name = "type"
            )
            public String type;
            @K0.c_2(
                    name = "name"
            )
            public String name;
            @K0.c_2(
                    name = "url"
            )
            public String url;

            @Override
            public String toString() {
                return "PlayAddress{type='" + this.type + '\'' + ", name='" + this.name + '\'' + ", url='" + this.url + '\'' + '}';
            }
        }

        @K0.d_2
        public static class Episode {
            @K0.c_2(
                    name = "id"
            )
            public int id;
            @K0.c_2(
                    name = "title"
            )
            public String title;
            /**
             * These three fields carry no name annotation, unlike id and title above.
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
