/*
 * Configuration reply parsed by fastjson, with snake_case JSON keys mapped to boolean switches and
 * to a nested PlayStat group of play statistic upload settings. The names in @JSONField decide the
 * mapping, so renaming a Java field keeps parsing intact, while changing a name string changes
 * which key is read.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.LocalCache;

/**
 * <p>
 * 配置信息
 */

@JSONType
@LocalCache
public class ApiConfiguration
{
    /**
     * 加载失败时，是否需要上传失败信息
     */
    @JSONField(name = "need_upload_failure")
    public boolean needUploadFailure;

    //是否启用 HamiPass 统计
    @JSONField(name = "isHamiPassTrackEnable")
    public boolean hamiPassTrackEnable;

    /**
     * 播放统计配置
     */
    @JSONField(name = "play_stat")
    public PlayStat playStat;

    /**
     * Read from the gp_pay_upload key; when the key is absent the field keeps the Java default,
     * false.
     */
    @JSONField(name = "gp_pay_upload")
    public boolean gpPayUpload;

    @Override
    public String toString()
    {
        // Prints JSON key names rather than Java field names, so log lines can be matched to the
        // raw reply; it lists three of the four top-level values and the nested PlayStat through
        // its own toString.
        return "ApiConfiguration{" +
                "need_upload_failure=" + needUploadFailure +
                ", isHamiPassTrackEnable=" + hamiPassTrackEnable +
                ", play_stat=" + playStat +
                '}';
    }

    @JSONType
    public static class PlayStat
    {
        @JSONField(name = "upload_get_sites")
        public boolean uploadGetSites;

        @JSONField(name = "upload_get_urls")
        public boolean uploadGetUrls;

        @JSONField(name = "upload_open_urls")
        public boolean uploadOpenUrls;

        /**
         * Unlike the three flags beside it, this is a plain string that is not parsed any further
         * here.
         */
        @JSONField(name = "upload_sites")
        public String uploadSites;

        @Override
        public String toString()
        {
            return "PlayStat{" +
                    "upload_get_sites=" + uploadGetSites +
                    ", upload_get_urls=" + uploadGetUrls +
                    ", upload_open_urls=" + uploadOpenUrls +
                    ", upload_sites='" + uploadSites + '\'' +
                    '}';
        }
    }

}
