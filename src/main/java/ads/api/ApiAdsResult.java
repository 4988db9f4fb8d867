/*
 * fastjson2-bound ad reply wrapping one AdData under data; AdData carries an image, its size, a
 * position, a click target, descriptive text, a score and two flags, and prints them all in
 * toString.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiAdsResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public AdData data;

    /**
     * Single ad entry; when their keys are absent, ints and floats stay 0 and strings stay null.
     */
    @com.alibaba.fastjson2.annotation.JSONType
    public static class AdData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image")
        public String image;

        @com.alibaba.fastjson2.annotation.JSONField(name = "width")
        public int width;

        @com.alibaba.fastjson2.annotation.JSONField(name = "height")
        public int height;

        @com.alibaba.fastjson2.annotation.JSONField(name = "position")
        public int position;

        @com.alibaba.fastjson2.annotation.JSONField(name = "click_url")
        public String clickUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_brand")
        public boolean isBrand;

        @com.alibaba.fastjson2.annotation.JSONField(name = "name")
        public String name;

        @com.alibaba.fastjson2.annotation.JSONField(name = "description")
        public String description;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title_for_click_button")
        public String titleForClickButton;

        @com.alibaba.fastjson2.annotation.JSONField(name = "score")
        public float score;

        /**
         * Starts as true, so an entry whose JSON omits is_ad still counts as an ad; only an
         * explicit false clears it.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "is_ad")
        public boolean isAd = true;

        @Override
        public String toString() {
            return "Data{" +
                    "id=" + id +
                    ", image='" + image + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", position=" + position +
                    ", click_url='" + clickUrl + '\'' +
                    ", is_brand=" + isBrand +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", title_for_click_button='" + titleForClickButton + '\'' +
                    ", score=" + score +
                    ", is_ad=" + isAd +
                    '}';
        }
    }
}
