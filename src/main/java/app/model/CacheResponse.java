package app.model;

import json.JsonClass;
import json.JsonField;

import com.bravovio.web.annotations.LocalCache;

import java.util.List;

/**
 * Marked with the web library's LocalCache annotation. The list under "data" maps to items.
 */
@JsonClass
@LocalCache
public class CacheResponse {
    @JsonClass
    public static class CacheItem {
        @JsonField(name = "name")
        public String itemName;
        @JsonField(name = "id")
        public int itemId;
    }

    @JsonField(name = "status")
    public String status;

    @JsonField(name = "timestamp")
    public int timestamp;

    @JsonField(name = "data")
    public List<CacheItem> items;
}
