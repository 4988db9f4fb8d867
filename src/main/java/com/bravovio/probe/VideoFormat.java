package com.bravovio.probe;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * The format of video. (json object)
 * 
 */
@JSONType
public class VideoFormat {
    @JSONType
    public static class Format {
        /**
         * The format of video.
         */
        @JSONField(name = "format_name")
        public String formatName = "";
    }
}
