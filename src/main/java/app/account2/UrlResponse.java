package app.account2;

import com.bravovio.web.RequestResult;

import app.json.JsonClass;
import app.json.JsonField;

@JsonClass
public class UrlResponse extends RequestResult {

    /**
     * The url arrives nested under data, not at the top level of the response.
     */
    @JsonField(name = "data")
    public UrlData data;

    @JsonClass
    public static class UrlData {
        @JsonField(name = "url")
        public String url;
    }
}
