package ads.api;

import java.util.Arrays;

@K0.d_2
public class ApiSplashesResult {

    @K0.c_2(name = "status")
    public String status;

    @K0.c_2(name = "message")
    public String message;

    @K0.c_2(name = "data")
    public SplashItem[] splashes;

    @K0.d_2
    public static class SplashItem {

        @K0.c_2(name = "id")
        public int id;

        /**
         * duration and endAt are 0 until assigned.
         */
        @K0.c_2(name = "duration")
        public int duration;

        @K0.c_2(name = "image")
        public String image;

        @K0.c_2(name = "end_at")
        public int endAt;

        @K0.c_2(name = "click_url")
        public String clickUrl;

        @K0.c_2(name = "impressions")
        public String[] impressions;

        @K0.c_2(name = "click_impressions")
        public String[] clickImpressions;

        @Override
        public String toString() {
            // The label is TCApiSplashesResultItem, not SplashItem. Arrays.toString prints a null
            // array as null.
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
        // Each splash prints through SplashItem.toString. A null splashes array prints as null.
        return "ApiSplashesResult{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", splashes=" + Arrays.toString(splashes) +
                '}';
    }
}
