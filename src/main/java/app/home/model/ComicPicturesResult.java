package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

@json.JsonClass
@MemoryCache
public class ComicPicturesResult extends RequestResult {

    @json.JsonField(name = "error_code")
    public int errorCode;

    @json.JsonField(name = "data")
    public PictureItem[] data;

    @json.JsonField(name = "backup_image_hosts")
    public String[] backupImageHosts;

    /**
     * Not a JSON field. It starts false and only code that sets it changes it.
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

    /**
     * Size and dimensions come from JSON. The fields below them are local download state.
     */
    @json.JsonClass
    public static class PictureItem {

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "width")
        public int width;

        @json.JsonField(name = "height")
        public int height;

        @json.JsonField(name = "size")
        public int size;

        /**
         * progress and selected are local and left out of toString.
         */
        public int progress;
        public boolean selected;

        /**
         * 下载状态
         */
        public int downloadStatus = -1;

        public boolean downloaded = false;

        /**
         * Not a JSON field, though toString prints it as link_url.
         */
        public String linkUrl;

        @Override
        public String toString() {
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
