/*
 * Binds a video-info response whose data holds one video: its title, image, play addresses,
 * episode list, episode count and the numbers listed as lost episodes. Every type here overrides
 * toString to print its fields in braces, starting with its class name. The outer type prints data
 * through VideoInfo's own toString.
 */
package com.sysato.comic.models.player;

import android.support.v4.media.b_2;
import android.support.v4.media.c_2;
import android.support.v4.media.e_2;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

@JSONType
@MemoryCache
public class VideoInfoResult {
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public VideoInfo data;

    @Override
    public final String toString() {
        StringBuilder builder = e_2.e("VideoInfoResult{status='");
        c_2.e(builder, this.status, '\'', ", message='");
        c_2.e(builder, this.message, '\'', ", data=");
        // StringBuilder.append(Object) calls VideoInfo.toString, or writes null when data is
        // absent.
        builder.append(this.data);
        builder.append('}');
        return builder.toString();
    }

    @JSONType
    public static class VideoInfo {
        /**
         * Starts at -1 and keeps that value when the payload has no id key, so an absent id stays
         * distinct from a real 0.
         */
        @JSONField(name = "id")
        public int id = -1;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "play_addresses")
        public PlayAddress[] addresses;
        /**
         * episodes_count is bound separately from the episodes array, so the two can disagree;
         * neither is derived from the other here.
         */
        @JSONField(name = "episodes_count")
        public int episodeNum;
        @JSONField(name = "episodes")
        public Episode[] episodes;
        @JSONField(name = "lost_episodes")
        public int[] lostEpisodes;

        @Override
        public final String toString() {
            StringBuilder builder = e_2.e("VideoInfo{id=");
            builder.append(this.id);
            builder.append(", title='");
            c_2.e(builder, this.title, '\'', ", image='");
            c_2.e(builder, this.image, '\'', ", addresses=");
            // Arrays.toString writes null for a missing array and otherwise lists each element's
            // toString in square brackets.
            builder.append(Arrays.toString(this.addresses));
            builder.append(", episodeNum=");
            builder.append(this.episodeNum);
            builder.append(", episodes=");
            builder.append(Arrays.toString(this.episodes));
            builder.append(", lostEpisodes=");
            builder.append(Arrays.toString(this.lostEpisodes));
            builder.append('}');
            return builder.toString();
        }

        @JSONType
        public static class PlayAddress {
            @JSONField(name = "type")
            public String type;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "url")
            public String url;

            @Override
            public final String toString() {
                StringBuilder builder = e_2.e("PlayAddress{type='");
                c_2.e(builder, this.type, '\'', ", name='");
                c_2.e(builder, this.name, '\'', ", url='");
                return b_2.d(builder, this.url, '\'', '}');
            }
        }

        @JSONType
        public static class Episode {
            @JSONField(name = "id")
            public int id;
            @JSONField(name = "title")
            public String title;

            @Override
            public final String toString() {
                // Prints only id and title from the object; image, description and weight are
                // fixed text, so id 3 with title Ep gives Episode{id=3, title='Ep', image='null',
                // description='null', weight=0}.
                StringBuilder builder = e_2.e("Episode{id=");
                builder.append(this.id);
                builder.append(", title='");
                builder.append(this.title);
                builder.append('\'');
                builder.append(", image='");
                builder.append((String) null);
                builder.append('\'');
                builder.append(", description='");
                builder.append((String) null);
                builder.append('\'');
                builder.append(", weight=");
                builder.append(0);
                builder.append('}');
                return builder.toString();
            }
        }
    }
}
