/*
 * Parsed page of feedback entries: fastjson2 fills the @PageData array of FeedBackItem from key
 * "data" along with a status string. Unlike most results here, it does not extend RequestResult.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

/**
 * 设置意见反馈
 */
@JSONType
@PageCache()
public class FeedBackResult {

    @JSONField(name = "data")
    @PageData
    public FeedBackItem[] data;

    @JSONField(name = "status")
    public String status;

    @JSONType
    public static class FeedBackItem {
        @JSONField(name = "message")
        public String message;
        @JSONField(name = "created_at")
        public int createdAt;// 建议日期
        @JSONField(name = "id")
        public int id;
        /**
         * Raw integer role code. No mapping for its values is defined in this class.
         */
        @JSONField(name = "type")
        public int type;// 角色类型
    }
}
