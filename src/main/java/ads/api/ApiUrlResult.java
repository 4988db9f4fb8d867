/*
 * fastjson2-bound reply carrying a status, a message and a single url string.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiUrlResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;

    @com.alibaba.fastjson2.annotation.JSONField(name = "url")
    public String url;

}
