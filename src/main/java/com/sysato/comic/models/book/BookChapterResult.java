/*
 * Holds a chapter response: an error code and a content string.
 */
package com.sysato.comic.models.book;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class BookChapterResult extends RequestResult {

    @JSONField(name = "error_code")
    public int error_code;

    @JSONField(name = "data")
    public String data;

    /**
     * Read from the key simplified_file_url, not from a key matching the field name.
     */
    @JSONField(name = "simplified_file_url")
    public String simplifiedData;

}
