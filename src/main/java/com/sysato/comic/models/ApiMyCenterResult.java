/*
 * Personal center reply: the JSON data array is mapped to items, and each ApiMyCenterItem carries
 * display text, an image, a click target and two counters.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

/**
 * <p>
 * 个人中心条目列表
 */
@JSONType
@MemoryCache
public class ApiMyCenterResult
{
    /**
     * Stays null when the reply has no data key, so code iterating items needs a null check.
     */
    @JSONField(name = "data")
    public ApiMyCenterItem[] items;

    @JSONType
    public static class ApiMyCenterItem
    {
        //主键ID
        @JSONField(name = "id")
        public int id;

        // 图片
        @JSONField(name = "image")
        public String image;

        // 标题
        @JSONField(name = "title")
        public String title;

        // 描述
        @JSONField(name = "description")
        public String description;

        // 单击事件跳转链接
        @JSONField(name = "click_url")
        public String clickUrl;

        // 修改时间戳
        @JSONField(name = "update_time")
        public long updateTime;

        // 点击次数
        @JSONField(name = "click_count")
        public long clickCount;
    }
}
