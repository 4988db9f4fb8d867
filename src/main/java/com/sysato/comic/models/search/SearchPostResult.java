/*
 * Describes the JSON shape of a paged search reply, layered on RequestResult. It holds a UserInfo
 * array under "data" as the page contents and the total count under "count".
 */
package com.sysato.comic.models.search;

import app.model.UserInfo;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.annotations.PageTotalCount;

@JSONType
@PageCache
public class SearchPostResult extends RequestResult {

    @JSONField(name = "data")
    @PageData
    public UserInfo[] mPosts;

    @JSONField(name = "count")
    @PageTotalCount
    public int mTotalCount;
}
