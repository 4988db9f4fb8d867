/*
 * Sync response whose nested data holds an integer status, a hash string and an array of
 * HistoryRecord entries.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class SyncResult extends RequestResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public SyncData data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class SyncData {
        @com.alibaba.fastjson2.annotation.JSONField(name = "status")
        public int status;

        @com.alibaba.fastjson2.annotation.JSONField(name = "hash")
        public String hash;

        @com.alibaba.fastjson2.annotation.JSONField(name = "data")
        public HistoryRecord[] data;

        /**
         * Only status 1 counts as success; 0, which is also the value when the key is absent, or
         * any other number gives false.
         */
        public boolean isSuccess(){
            return status == 1;
        }
    }
}
