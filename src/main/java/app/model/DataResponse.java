package app.model;

import json.JsonClass;
import json.JsonField;

import com.bravovio.web.RequestResult;

/**
 * The "data" payload is kept as a raw string for the caller to parse.
 */
@JsonClass
public class DataResponse extends RequestResult {
    @JsonField(name = "data")
    public String responseData;
}
