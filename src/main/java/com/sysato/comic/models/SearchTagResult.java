/*
 * Parses a "data" array of SearchTagItem, marked PageData, with the class marked PageCache. The
 * item type declares no fields, so entries keep no JSON values.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

@JSONType
@PageCache
public class SearchTagResult {

    @JSONType
    public static class SearchTagItem {
    }

    @JSONField(name = "data")
    @PageData
    public SearchTagItem[] data;
}
