package ads.api;

@K0.d_2
public class ApiIpEntranceResult extends com.bravovio.web.RequestResult{

    @K0.c_2(name = "data")
    public IpEntrance data;

    @K0.d_2
    public static class IpEntrance {
        @K0.c_2(name = "image_url")
        public String imageUrl;

        @K0.c_2(name = "title")
        public String title;

        @K0.c_2(name = "click_url")
        public String clickUrl;

        /**
         * Null fields print inside the quotes, e.g. title='null'.
         */
        @Override
        public String toString() {
            return "IpEntrance{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }

    /**
     * Uses IpEntrance.toString for data, or prints null when data is unset.
     */
    @Override
    public String toString() {
        return "ApiIpEntranceResult{" +
                "data=" + data +
                '}';
    }
}
