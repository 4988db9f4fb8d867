/*
 * Holds remote app configuration as fastjson fills it from JSON. Each public field is matched to
 * the JSON key given in its @JSONField name, not to the field's own name, and the nested PlayStat,
 * WebUrl and Player classes receive the matching nested objects. A key missing from the JSON
 * leaves its field at the initial value: false, 0 or null in the outer class, and the declared
 * defaults in Player. The toString methods build debug strings from the fields.
 */
package com.sysato.comic.configure.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class ApiConfiguration {

    @JSONField(name = "need_upload_failure")
    public boolean need_upload_failure;

    @JSONField(name = "isHamiPassTrackEnable")
    public boolean isHamiPassTrackEnable;

    @JSONField(name = "play_stat")
    public PlayStat play_stat;

    @JSONField(name = "gp_pay_upload")
    public boolean gp_pay_upload;

    @JSONField(name = "server_maintenance_announcement")
    public String server_maintenance_announcement;

    @JSONField(name = "web_urls")
    public WebUrl web_urls;

    @JSONField(name = "spm_report_interval_time")
    public int spm_report_interval_time;

    /**
     * The JSON key is is_loading while the Java field is camel-cased; renaming the field does not
     * change the key the parser looks for.
     */
    @JSONField(name = "is_loading")
    public boolean isLoading;

    /**
     * Arbitrary string key-value pairs; null when global_settings is absent from the JSON.
     */
    @JSONField(name = "global_settings")
    public java.util.Map<String, String> globalSettings;


    @JSONField(name = "player")
    public Player player;


    @Override
    public final String toString() {
        // Prints only the first six fields; spm_report_interval_time, isLoading, globalSettings
        // and player do not appear in the output.
        return "ApiConfiguration{" +
                "need_upload_failure=" + need_upload_failure +
                ", isHamiPassTrackEnable=" + isHamiPassTrackEnable +
                ", play_stat=" + play_stat +
                ", gp_pay_upload=" + gp_pay_upload +
                ", server_maintenance_announcement='" + server_maintenance_announcement + '\'' +
                ", web_urls=" + web_urls +
                '}';
    }

    @JSONType
    public static class PlayStat {

        @JSONField(name = "upload_open_urls")
        public boolean upload_open_urls;

        @JSONField(name = "upload_get_urls")
        public boolean upload_get_urls;

        @JSONField(name = "upload_get_sites")
        public boolean upload_get_sites;

        /**
         * Stored as the raw JSON string, with no parsing in this class.
         */
        @JSONField(name = "upload_sites")
        public String upload_sites;

        @Override
        public final String toString() {
            return "PlayStat{" +
                    "upload_get_sites=" + upload_get_sites +
                    ", upload_get_urls=" + upload_get_urls +
                    ", upload_open_urls=" + upload_open_urls +
                    ", upload_sites='" + upload_sites + '\'' +
                    '}';
        }
    }

    @JSONType
    public static class WebUrl {

        @JSONField(name = "service_web_base_url")
        public String service_web_base_url;

        @JSONField(name = "feedback_url")
        public String feedback_url;

        @JSONField(name = "report_url")
        public String report_url;

        @JSONField(name = "offline_url")
        public String offline_url;

        /**
         * The field is named point_url but is filled from the JSON key tasks_url, and toString
         * labels it point_url.
         */
        @JSONField(name = "tasks_url")
        public String point_url;

        @JSONField(name = "activity_url")
        public String activity_url;

        @JSONField(name = "community_agreement")
        public String community_agreement;


        @Override
        public final String toString() {
            return "WebUrl{" +
                    "service_web_base_url='" + service_web_base_url + '\'' +
                    ", feedback_url='" + feedback_url + '\'' +
                    ", report_url='" + report_url + '\'' +
                    ", offline_url='" + offline_url + '\'' +
                    ", point_url='" + point_url + '\'' +
                    ", activity_url='" + activity_url + '\'' +
                    ", community_agreement='" + community_agreement + '\'' +
                    '}';
        }
    }

    @JSONType
    public static class Player {

        /**
         * The initializer makes 30 the value used when the JSON omits this key; an explicit value
         * in the JSON replaces it.
         */
        @JSONField(name = "danmaku_length_limit_for_send")
        public int danmukuLengthLimitForSend = 30;

        /**
         * Milliseconds, as the key says; 1000 stays in place when the key is absent.
         */
        @JSONField(name = "player_request_read_timeout_ms")
        public long playerRequestReadTimeoutMs = 1000;

        @JSONField(name = "player_request_write_timeout_ms")
        public long playerRequestWriteTimeoutMs = 1000;

        /**
         * An int rather than a boolean, defaulting to 1 when the key is missing.
         */
        @JSONField(name = "video_player_error_verbose_log")
        public int videoPlayerErrorVerboseLog = 1;

        @Override
        public final String toString() {
            return "Player{" +
                    "danmukuLengthLimitForSend=" + danmukuLengthLimitForSend +
                    ", playerRequestReadTimeoutMs=" + playerRequestReadTimeoutMs +
                    ", playerRequestWriteTimeoutMs=" + playerRequestWriteTimeoutMs +
                    ", videoPlayerErrorVerboseLog=" + videoPlayerErrorVerboseLog +
                    '}';
        }
    }
}
