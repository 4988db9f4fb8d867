/*
 * Binds the list of rank types, each an int id and a name, plus next_refresh_time as a long, onto
 * a RequestResult subclass marked for memory caching.
 */
package com.sysato.comic.models.rank;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

@JSONType
@MemoryCache
public class RankChildTypeResult extends RequestResult {
    @JSONField(name = "data")
    public ArrayList<RankType> mRankTypes;
    @JSONField(name="next_refresh_time")
    public long next_refresh_time;

    @JSONType
    public static class RankType {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
    }
}
