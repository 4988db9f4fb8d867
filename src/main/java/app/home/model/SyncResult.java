package app.home.model;

import com.bravovio.web.RequestResult;

@json.JsonClass
public class SyncResult extends RequestResult {
    @json.JsonField(name = "data")
    public SyncData data;

    @json.JsonClass
    public static class SyncData {
        @json.JsonField(name = "status")
        public int status;

        @json.JsonField(name = "hash")
        public String hash;

        @json.JsonField(name = "data")
        public HistoryRecord[] data;

        /**
         * Only status 1 counts as success. Every other value, including 0, does not.
         */
        public boolean isSuccess(){
            return status == 1;
        }
    }
}
