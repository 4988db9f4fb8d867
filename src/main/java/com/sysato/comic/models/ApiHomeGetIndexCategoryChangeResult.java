/*
 * Reuses HomeListResult.HomeListCartoonData as its element type, so the "data" array parses into
 * the same objects that the other result uses.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiHomeGetIndexCategoryChangeResult extends RequestResult {

    @JSONField(name = "data")
    public HomeListResult.HomeListCartoonData[] data;
}
