/*
 * Maps a response whose data field is a list of lists of order items onto a RequestResult subclass
 * marked for memory caching; each item has a string id and a name.
 */
package com.sysato.comic.models.channel;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

@JSONType
@MemoryCache
public class ChannelOrderResult extends RequestResult {
    @JSONField(name = "data")
    public ArrayList<ArrayList<OrderItem>> mOrders;

    @JSONType
    public static class OrderItem {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "name")
        public String name;
    }
}
