/*
 * Response whose nested "data" object carries one boolean "checkStatus" flag; data stays null when
 * the key is absent.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class CheckStatusResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public CheckStatusData data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class CheckStatusData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "checkStatus")
        public boolean checkStatus;
    }
}
