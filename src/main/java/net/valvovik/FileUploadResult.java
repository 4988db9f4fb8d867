package net.valvovik;

import json.JsonField;
import json.JsonClass;

import com.bravovio.web.RequestResult;

/**
 * Adds upload fields to RequestResult; data and simplified_file_url arrive as plain strings.
 */
@JsonClass
public class FileUploadResult extends RequestResult {
    @JsonField(name = "data")
    public String data;

    @JsonField(name = "simplified_file_url")
    public String simplifiedFileUrl;

    @JsonField(name = "error_code")
    public int errorCode;
}
