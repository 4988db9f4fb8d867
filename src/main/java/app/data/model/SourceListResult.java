package app.data.model;

import com.bravovio.web.annotations.MemoryCache;

/**
 * Cached in memory with invalid_time 300. The reply's "data" array lands in sources.
 */
@K0.d_2
@MemoryCache(
   invalid_time = 300
)
public class SourceListResult extends ApiResponse {
   @K0.c_2(
      name = "data"
   )
   public SourceListResult.SourceInfo[] sources;

   @K0.d_2
   public static class SourceInfo {
      /**
       * When the keys are absent, pt defaults to 1 and webAddress and type to empty strings. Other
       * fields stay null or zero.
       */
      @K0.c_2(
         name = "pt"
      )
      public int pt = 1;
      @K0.c_2(
         name = "downloadable"
      )
      public int downloadable;
      @K0.c_2(
         name = "wst"
      )
      public float wst;
      @K0.c_2(
         name = "web_address"
      )
      public String webAddress = "";
      @K0.c_2(
         name = "type"
      )
      public String type = "";
      @K0.c_2(
         name = "script"
      )
      public String script;
      @K0.c_2(
         name = "site"
      )
      public String site;
      @K0.c_2(
         name = "name"
      )
      public String name;
      @K0.c_2(
         name = "logo"
      )
      public String logo;
   }
}
