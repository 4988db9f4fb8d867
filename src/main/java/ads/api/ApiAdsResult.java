package ads.api;

@K0.d_2
public class ApiAdsResult {
    @K0.c_2(name = "data")
    public AdData data;

    @K0.d_2
    public static class AdData {
        @K0.c_2(name = "id")
        public int id;

        @K0.c_2(name = "image")
        public String image;

        @K0.c_2(name = "width")
        public int width;

        @K0.c_2(name = "height")
        public int height;

        @K0.c_2(name = "position")
        public int position;

        @K0.c_2(name = "click_url")
        public String clickUrl;

        @K0.c_2(name = "is_brand")
        public boolean isBrand;

        @K0.c_2(name = "name")
        public String name;

        @K0.c_2(name = "description")
        public String description;

        @K0.c_2(name = "title_for_click_button")
        public String titleForClickButton;

        /**
         * score is 0.0f until assigned.
         */
        @K0.c_2(name = "score")
        public float score;

        /**
         * isAd starts true, unlike the other booleans, so an unassigned value still counts as an
         * ad.
         */
        @K0.c_2(name = "is_ad")
        public boolean isAd = true;

        @Override
        public String toString() {
            // Labels use snake_case names such as click_url and is_brand, and the prefix is Data,
            // not AdData.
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
