/*
 * Extends RequestResult and reads the "data" key as an array of ComicDetailResult.ComicDetail
 * entries.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

/**
 * 获取漫画收藏更新详情
 *
 */
@JSONType
public class GetFavoriteDetailResult extends RequestResult {

    @JSONField(name = "data")
    public ComicDetailResult.ComicDetail[] data;
}
