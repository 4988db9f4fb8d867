/*
 * fastjson2-bound config holding an optional BrandAd, made of image and banner image strings, a
 * click target, a width and a height, plus two booleans for banner and interstitial.
 */
package ads.api;

import com.bravovio.web.annotations.MemoryCache;

@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class BrandAdConfig {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class BrandAd {
        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        /**
         * Width and height are kept as strings here, unlike the int sizes in the other ad reply
         * types.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "width")
        public String width;

        @com.alibaba.fastjson2.annotation.JSONField(name = "height")
        public String height;

        @com.alibaba.fastjson2.annotation.JSONField(name = "banner_image_url")
        public String bannerImageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "click_url")
        public String clickUrl;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "brand_ad")
    public BrandAd brandAd;

    /**
     * These field names differ from their JSON keys; binding follows the name attribute, so the
     * fields can be renamed but the keys must stay as they are.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "banner_show_1kxun_first")
    public boolean bannerShow;

    @com.alibaba.fastjson2.annotation.JSONField(name = "interstitial_show_1kxun_first")
    public boolean interstitialShow;
}
