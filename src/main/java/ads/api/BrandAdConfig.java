package ads.api;

import com.bravovio.web.annotations.MemoryCache;

@K0.d_2
@MemoryCache
public class BrandAdConfig {

    @K0.d_2
    public static class BrandAd {
        @K0.c_2(name = "image_url")
        public String imageUrl;

        /**
         * width and height are strings here, unlike the int sizes in the other ad classes; parse
         * them before doing arithmetic.
         */
        @K0.c_2(name = "width")
        public String width;

        @K0.c_2(name = "height")
        public String height;

        @K0.c_2(name = "banner_image_url")
        public String bannerImageUrl;

        @K0.c_2(name = "click_url")
        public String clickUrl;
    }

    @K0.c_2(name = "brand_ad")
    public BrandAd brandAd;

    @K0.c_2(name = "banner_show_1kxun_first")
    public boolean bannerShow;

    @K0.c_2(name = "interstitial_show_1kxun_first")
    public boolean interstitialShow;
}
