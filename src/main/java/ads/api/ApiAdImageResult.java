package ads.api;

@K0.d_2
public class ApiAdImageResult {
    @K0.c_2(name = "status")
    public String status;

    @K0.c_2(name = "message")
    public String message;

    @K0.c_2(name = "image")
    public String image;

    @K0.c_2(name = "width")
    public int width;

    @K0.c_2(name = "height")
    public int height;

    @K0.c_2(name = "key")
    public String key;

    @K0.c_2(name = "click_url")
    public String clickUrl;

    /**
     * impressions and clickImpressions stay null, not empty, when unassigned; check before
     * iterating.
     */
    @K0.c_2(name = "impressions")
    public String[] impressions;

    @K0.c_2(name = "click_impressions")
    public String[] clickImpressions;

}
