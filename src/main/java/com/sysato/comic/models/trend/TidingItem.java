/*
 * Maps one feed entry: id, type, link, creation time and text fields, plus nested content and user
 * objects.
 */
package com.sysato.comic.models.trend;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MaxId;

@JSONType
public class TidingItem {
    /**
     * Of the fields in this class, only the id carries MaxId, matching the MAX_ID paging mode that
     * GetMaxIdTidingResult declares for arrays of these items.
     */
    @JSONField(name = "id")
    @MaxId
    public int id;

    /**
     * 类型
     */
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "created_at")
    public long createdAt;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "subtitle")
    public String subtitle;

    @JSONField(name = "content_text")
    public String contentText;

    @JSONField(name = "content_object")
    public TidingItemContent contentObject;

    @JSONField(name = "user")
    public TidingItemUserInfo user;
}
