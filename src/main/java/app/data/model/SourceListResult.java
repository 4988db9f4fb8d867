/*
 * Maps a JSON response whose data key holds an array of source entries, and inherits timestamp,
 * status and message from ApiResponse. Each SourceInfo field is bound by fastjson2 to the key
 * named in its annotation, so a Java name such as webAddress reads the key web_address.
 */
package app.data.model;

import com.bravovio.web.annotations.MemoryCache;

@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache(
   invalid_time = 300
)
public class SourceListResult extends ApiResponse {
   @com.alibaba.fastjson2.annotation.JSONField(
      name = "data"
   )
   public SourceListResult.SourceInfo[] sources;

   @com.alibaba.fastjson2.annotation.JSONType
   public static class SourceInfo {
      /**
       * Initializers apply when a key is absent: pt stays 1, webAddress and type stay empty
       * strings, and the other fields stay 0 or null.
       */
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "pt"
      )
      public int pt = 1;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "downloadable"
      )
      public int downloadable;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "wst"
      )
      public float wst;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "web_address"
      )
      public String webAddress = "";
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "type"
      )
      public String type = "";
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "script"
      )
      public String script;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "site"
      )
      public String site;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "name"
      )
      public String name;
      @com.alibaba.fastjson2.annotation.JSONField(
         name = "logo"
      )
      public String logo;
   }
}
