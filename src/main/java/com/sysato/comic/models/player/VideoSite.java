/*
 * Binds a list of sites from a player response, adding the data array to ApiResult's status,
 * message and timestamp; the class is marked for memory caching with an invalid_time of 300.
 */
package com.sysato.comic.models.player;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache(invalid_time = 300)
public class VideoSite extends ApiResult {
    @JSONField(name = "data")
    public Site[] sites;

    @JSONType
    public static class Site {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "site")
        public String site;
        @JSONField(name = "logo")
        public String logo;
        @JSONField(name = "script")
        public String script;
        /**
         * The short keys pt and wst map onto longer Java names; a missing pt leaves play_type at 1
         * rather than 0.
         */
        @JSONField(name = "pt")
        public int play_type = 1;
        @JSONField(name = "wst")
        public float web_page_stay_time;
        @JSONField(name = "web_address")
        public String web_address = "";
        @JSONField(name = "downloadable")
        public int downloadable;
        @JSONField(name = "type")
        public String type = "";
    }
}
