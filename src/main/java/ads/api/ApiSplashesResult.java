/*
 * fastjson2-bound splash reply holding a status, a message and a data array of SplashItem, each
 * with an id, a duration, an image, an int end_at, a click target and two string lists. Both
 * levels override toString and label values with JSON key names.
 */
package ads.api;

import java.util.Arrays;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiSplashesResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;

    /**
     * Bound from the data key and left null when that key is absent.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public SplashItem[] splashes;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class SplashItem {

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "duration")
        public int duration;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image")
        public String image;

        @com.alibaba.fastjson2.annotation.JSONField(name = "end_at")
        public int endAt;

        @com.alibaba.fastjson2.annotation.JSONField(name = "click_url")
        public String clickUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "impressions")
        public String[] impressions;

        @com.alibaba.fastjson2.annotation.JSONField(name = "click_impressions")
        public String[] clickImpressions;

        @Override
        public String toString() {
            return "TCApiSplashesResultItem{" +
                    "id=" + id +
                    ", duration=" + duration +
                    ", image='" + image + '\'' +
                    ", end_at=" + endAt +
                    ", click_url='" + clickUrl + '\'' +
                    ", impressions=" + Arrays.toString(impressions) +
                    ", click_impressions=" + Arrays.toString(clickImpressions) +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ApiSplashesResult{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", splashes=" + Arrays.toString(splashes) +
                '}';
    }
}
