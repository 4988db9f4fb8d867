/*
 * Reply type that adds a data object holding image_url, title and click_url to the inherited
 * RequestResult, with fastjson2 binding the keys.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiIpEntranceResult extends com.bravovio.web.RequestResult{

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public IpEntrance data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class IpEntrance {
        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "click_url")
        public String clickUrl;

        @Override
        public String toString() {
            return "IpEntrance{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ApiIpEntranceResult{" +
                "data=" + data +
                '}';
    }
}
