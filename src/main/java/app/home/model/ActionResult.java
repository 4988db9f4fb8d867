/*
 * Response body for an action request: fastjson2 maps the JSON "type" string and a nested "data"
 * object holding one integer "result" onto public fields.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class ActionResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "type")
    public String type;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public ActionData data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ActionData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "result")
        public int result;
    }

}
