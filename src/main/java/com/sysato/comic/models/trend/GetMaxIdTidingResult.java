/*
 * Extends RequestResult with a data array of TidingItem, annotated for page caching in MAX_ID
 * paging mode; TidingItem marks its id with MaxId.
 */
package com.sysato.comic.models.trend;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.PagingMode;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

@JSONType
@PageCache(paging_mode = PagingMode.MAX_ID)
public class GetMaxIdTidingResult extends RequestResult {
    @JSONField(name = "data")
    @PageData
    public TidingItem[] mItems;
}
