/*
 * Maps a response whose data field is a flat array of channel tabs onto a RequestResult subclass
 * marked for memory caching; unlike the order items, tab ids bind as int.
 */
package com.sysato.comic.models.channel;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class ChannelSubTagResult extends RequestResult {
    @JSONField(name = "data")
    public ChannelTabItem[] data;

    @JSONType
    public static class ChannelTabItem {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
    }
}
