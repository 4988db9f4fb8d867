/*
 * Maps a response whose data object carries two arrays, live and foreshow, onto typed fields
 * through fastjson names, on top of the shared RequestResult base. Neither type is Parcelable,
 * unlike the other models here.
 */
package com.sysato.community.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class GetKoreaVideosResult extends RequestResult {

    @JSONField(name = "data")
    public LiveVideos liveVideos;

    @JSONType
    public static class LiveVideos {
        @JSONField(name = "live")
        public Live[] live;
        @JSONField(name = "foreshow")
        public Advance[] foreshow;
    }

    @JSONType
    public static class Live {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "superscript")
        public String superscript;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "id")
        public int id;
    }

    /**
     * Unlike Live, it has no id but has a startTime, kept as the raw string the JSON holds.
     */
    @JSONType
    public static class Advance {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "superscript")
        public String superscript;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "start_time")
        public String startTime;
    }
}
