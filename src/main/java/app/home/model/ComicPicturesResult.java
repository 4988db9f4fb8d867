/*
 * Picture list for one comic, parsed by fastjson2 and marked MemoryCache: an error code, an array
 * of picture items and an array of backup image hosts. Each PictureItem pairs its parsed URL,
 * width, height and size with fields that carry no JSONField annotation and hold client-side
 * state: progress, selection, download status, a downloaded flag and a link URL.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class ComicPicturesResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "error_code")
    public int errorCode;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public PictureItem[] data;

    @com.alibaba.fastjson2.annotation.JSONField(name = "backup_image_hosts")
    public String[] backupImageHosts;

    /**
     * Carries no JSONField annotation, unlike the parsed fields, and starts false.
     */
    public boolean isPreview = false;

    @Override
    public String toString() {
        return "ApiComicPicturesResult{" +
                "data=" + Arrays.toString(data) +
                ", backup_image_hosts=" + Arrays.toString(backupImageHosts) +
                ", error_code=" + errorCode +
                ", isPreview=" + isPreview +
                '}';
    }

    @com.alibaba.fastjson2.annotation.JSONType
    public static class PictureItem {

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "width")
        public int width;

        @com.alibaba.fastjson2.annotation.JSONField(name = "height")
        public int height;

        @com.alibaba.fastjson2.annotation.JSONField(name = "size")
        public int size;

        public int progress;
        public boolean selected;

        /**
         * 下载状态
         */
        public int downloadStatus = -1;

        public boolean downloaded = false;

        public String linkUrl;

        @Override
        public String toString() {
            // Omits progress, selected and downloaded, so log lines do not show those values.
            return "ApiPictureResult{" +
                    "image_url='" + imageUrl + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", size=" + size +
                    ", downloadStatus=" + downloadStatus +
                    ", link_url='" + linkUrl + '\'' +
                    '}';
        }
    }
}
