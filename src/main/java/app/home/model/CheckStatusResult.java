package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * The checkStatus flag is read from inside the JSON data object.
 */
@json.JsonClass
public class CheckStatusResult extends RequestResult {

    @json.JsonField(name = "data")
    public CheckStatusData data;

    @json.JsonClass
    public static class CheckStatusData {
        @json.JsonField(name = "checkStatus")
        public boolean checkStatus;
    }
}
