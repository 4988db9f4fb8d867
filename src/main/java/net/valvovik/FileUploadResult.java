/*
 * Maps an upload reply's data, simplified_file_url and error_code fields onto RequestResult;
 * errorCode stays 0 when absent.
 */
package net.valvovik;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.RequestResult;

@JSONType
public class FileUploadResult extends RequestResult {
    @JSONField(name = "data")
    public String data;

    @JSONField(name = "simplified_file_url")
    public String simplifiedFileUrl;

    @JSONField(name = "error_code")
    public int errorCode;
}
