/*
 * Generic response holding an integer "error_code" and a raw "data" string, both mapped by
 * fastjson2.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class SimpleResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "error_code")
    public int errorCode;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public String data;

}
