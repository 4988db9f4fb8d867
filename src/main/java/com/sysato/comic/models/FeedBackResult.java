package com.sysato.comic.models;

import json.JsonField;
import json.JsonClass;

import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

/**
 * 设置意见反馈
 */
@JsonClass
@PageCache()
public class FeedBackResult {

    /**
     * The feedback entries of the current page.
     */
    @JsonField(name = "data")
    @PageData
    public FeedBackItem[] data;

    /**
     * This class does not extend RequestResult, so it reads the reply status into its own String.
     */
    @JsonField(name = "status")
    public String status;

    @JsonClass
    public static class FeedBackItem {
        @JsonField(name = "message")
        public String message;
        @JsonField(name = "created_at")
        public int createdAt;// 建议日期
        @JsonField(name = "id")
        public int id;
        @JsonField(name = "type")
        public int type;// 角色类型
    }
}
