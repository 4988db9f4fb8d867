/*
 * fastjson2-bound reply holding one image with its width, height and key, a click target, and two
 * string lists under impressions and click_impressions; status and message carry the reply state.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiAdImageResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;

    @com.alibaba.fastjson2.annotation.JSONField(name = "image")
    public String image;

    @com.alibaba.fastjson2.annotation.JSONField(name = "width")
    public int width;

    @com.alibaba.fastjson2.annotation.JSONField(name = "height")
    public int height;

    @com.alibaba.fastjson2.annotation.JSONField(name = "key")
    public String key;

    @com.alibaba.fastjson2.annotation.JSONField(name = "click_url")
    public String clickUrl;

    @com.alibaba.fastjson2.annotation.JSONField(name = "impressions")
    public String[] impressions;

    @com.alibaba.fastjson2.annotation.JSONField(name = "click_impressions")
    public String[] clickImpressions;

}
