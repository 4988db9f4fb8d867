/*
 * fastjson2-mapped response holding a list of id and name refresh items under "data", plus a
 * numeric next refresh time.
 */
package app.refresh;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

@JSONType
@MemoryCache
public class RefreshResponse extends RequestResult {
    /**
     * mRankTypes stays null unless something assigns it, so check it before iterating.
     */
    @JSONField(name = "data")
    public ArrayList<RefreshItem> mRankTypes;

    /**
     * Kept as a raw long; an absent field leaves it 0.
     */
    @JSONField(name = "next_refresh_time")
    public long nextRefreshTime;

    /**
     * One entry of the "data" list, mapped from its id and name.
     */
    @JSONType
    public static class RefreshItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "name")
        public String name;
    }
}
