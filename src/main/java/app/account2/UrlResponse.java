/*
 * Reads a reply whose only payload is a URL string nested under the "data" object.
 */
package app.account2;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class UrlResponse extends RequestResult {

    @JSONField(name = "data")
    public UrlData data;

    @JSONType
    public static class UrlData {
        @JSONField(name = "url")
        public String url;
    }
}
