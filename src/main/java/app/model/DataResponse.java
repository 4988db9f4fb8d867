/*
 * Request result whose "data" payload stays a raw string instead of being parsed into objects.
 */
package app.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import com.bravovio.web.RequestResult;

@JSONType
public class DataResponse extends RequestResult {
    @JSONField(name = "data")
    public String responseData;
}
