package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * The numeric result sits inside the data object, beside type.
 */
@json.JsonClass
public class ActionResult extends RequestResult {

    @json.JsonField(name = "type")
    public String type;

    @json.JsonField(name = "data")
    public ActionData data;

    @json.JsonClass
    public static class ActionData {
        @json.JsonField(name = "result")
        public int result;
    }

}
