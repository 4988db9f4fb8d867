/*
 * Read by fastjson2 from a result whose "data" array fills tabs, with one Item per channel holding
 * its numeric id and its title.
 */
package model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * The channels of the channel tab (special/category): one tab each.
 */
@JSONType
@MemoryCache
public class ChannelInfo extends RequestResult {
    @JSONField(name = "data")
    public Item[] tabs;

    @JSONType
    public static class Item {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
    }
}
