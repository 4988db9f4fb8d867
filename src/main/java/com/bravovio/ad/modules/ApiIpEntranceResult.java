/*
 * Extends RequestResult with a data key that holds one entry: an image URL, a title and a click
 * URL.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiIpEntranceResult extends RequestResult {

    @JSONField(name = "data")
    public IpEntrance data;

    @JSONType
    public static class IpEntrance {

        /**
         * The Java names are camelCase and the JSON keys are snake_case, and only these
         * annotations join them.
         */
        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "click_url")
        public String clickUrl;

        @Override
        public final String toString() {
            return "IpEntrance{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }

    /**
     * Prints only data and nests its toString, so inherited fields do not appear; a null data
     * prints as data=null.
     */
    @Override
    public final String toString() {
        return "ApiIpEntranceResult{" +
                "data=" + data +
                '}';
    }
}
