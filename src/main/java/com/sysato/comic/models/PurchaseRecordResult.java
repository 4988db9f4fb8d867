package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

/**
 * A page of the reader's purchase records (the wallet's records page): the episodes bought with coins, newest first.
 */
@JSONType
@PageCache
public class PurchaseRecordResult extends RequestResult {
    @JSONField(name = "data")
    @PageData
    public PurchaseRecord[] data;

    @JSONType
    public static class PurchaseRecord {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "episode_title")
        public String episodeTitle;
        @JSONField(name = "coins")
        public int coins;
        @JSONField(name = "time")
        public long time;
    }
}
