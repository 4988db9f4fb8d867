/*
 * Binds a reply made of a status string and a data array of files, each a url paired with an md5
 * string, through fastjson2.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiResourceListResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ResourceFile {
        @com.alibaba.fastjson2.annotation.JSONField(name = "url")
        public String url;

        @com.alibaba.fastjson2.annotation.JSONField(name = "md5")
        public String md5;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public ResourceFile[] data;

}
