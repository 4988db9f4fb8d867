/*
 * Maps a video ad config response: two boolean show-first flags and an optional brand_ad object
 * with image, click and banner image URLs plus a size.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

@MemoryCache
@JSONType
public class ApiSitesLoadAdConfigInVideoResult {

    @JSONField(name = "interstitial_show_1kxun_first")
    public boolean interstitial_show_1kxun_first;

    @JSONField(name = "banner_show_1kxun_first")
    public boolean banner_show_1kxun_first;

    @JSONField(name = "brand_ad")
    public BrandAd brand_ad;

    @JSONType
    public static class BrandAd {

        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "click_url")
        public String click_url;

        /**
         * width and height are kept as strings here, unlike the int sizes in the other result
         * types.
         */
        @JSONField(name = "width")
        public String width;

        @JSONField(name = "height")
        public String height;

        @JSONField(name = "banner_image_url")
        public String banner_image_url;
    }
}
