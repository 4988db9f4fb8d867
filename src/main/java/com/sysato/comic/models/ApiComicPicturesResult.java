/*
 * Carries the pictures of one response. fastjson fills data, backup_image_hosts and error_code
 * from their JSON keys. isPreview and the per-picture fields index, visible, linkUrl,
 * downloadStatus and loaded have no @JSONField, so they keep their initial values unless something
 * sets them on the objects after parsing.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

@JSONType
@MemoryCache
public class ApiComicPicturesResult extends RequestResult {
    @JSONField(name = "data")
    public ApiPictureResult[] data;

    @JSONField(name = "backup_image_hosts")
    public String[] backup_image_hosts;

    @JSONField(name = "error_code")
    public int error_code;

    /**
     * Starts false and has no JSON key mapping of its own.
     */
    public boolean isPreview = false;

    @JSONType
    public static class ApiPictureResult {
        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "size")
        public int size;

        public int index;
        public boolean visible;
        public String linkUrl;

        /**
         * Starts at -1 rather than 0, so an untouched picture reads -1 instead of the int default.
         */
        public int downloadStatus = -1;

        public boolean loaded = false;

        @Override
        public final String toString() {
            // Prints linkUrl under the label link_url, and leaves out index, visible and loaded.
            return "ApiPictureResult{" +
                    "image_url='" + image_url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", size=" + size +
                    ", downloadStatus=" + downloadStatus +
                    ", link_url='" + linkUrl + '\'' +
                    '}';
        }
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the element contents, or "null" for a null array, instead of the
        // array's identity hash.
        return "ApiComicPicturesResult{" +
                "data=" + Arrays.toString(data) +
                ", backup_image_hosts=" + Arrays.toString(backup_image_hosts) +
                ", error_code=" + error_code +
                ", isPreview=" + isPreview +
                '}';
    }
}
