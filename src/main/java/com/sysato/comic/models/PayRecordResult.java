/*
 * Parses two levels: a "data" array of PayRecordData, each holding an "episodes" array. Both
 * arrays are marked PageData and all three classes PageCache. PayRecordEpisodeData declares no
 * fields, so episode contents are not kept.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;

@JSONType
@PageCache
public class PayRecordResult {

    @JSONType
    @PageCache
    public static class PayRecordData {
        @JSONField(name = "episodes")
        @PageData
        public PayRecordEpisodeData[] episodes;
    }

    @JSONType
    @PageCache
    public static class PayRecordEpisodeData {
    }

    @JSONField(name = "data")
    @PageData
    public PayRecordData[] data;
}
