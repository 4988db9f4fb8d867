/*
 * Holds the timestamp, status and message fields of a JSON response, each bound by fastjson2 to
 * the key of the same name.
 */
package app.data.model;

@com.alibaba.fastjson2.annotation.JSONType
public class ApiResponse {
   @com.alibaba.fastjson2.annotation.JSONField(
      name = "timestamp"
   )
   public long timestamp;
   @com.alibaba.fastjson2.annotation.JSONField(
      name = "status"
   )
   public String status;
   @com.alibaba.fastjson2.annotation.JSONField(
      name = "message"
   )
   public String message;
}
