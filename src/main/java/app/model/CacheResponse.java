/*
 * JSON model for a cached reply: a status string, an integer timestamp and a "data" array whose
 * entries each carry a name and an integer id. fastjson2 maps the wire keys to the differently
 * named fields.
 */
package app.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import com.bravovio.web.annotations.LocalCache;

import java.util.List;

@JSONType
@LocalCache
public class CacheResponse {
    @JSONType
    public static class CacheItem {
        @JSONField(name = "name")
        public String itemName;
        @JSONField(name = "id")
        public int itemId;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "data")
    public List<CacheItem> items;
}
