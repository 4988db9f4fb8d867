/*
 * Maps a response made of a status string and a data array, bound to files, whose entries each
 * hold a url and an md5 string.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiVideoFiles {

    @JSONType
    public static class VideoFile {

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "md5")
        public String md5;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public VideoFile[] files;
}
