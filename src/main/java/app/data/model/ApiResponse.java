package app.data.model;

/**
 * Common reply envelope with timestamp, status and message. Subclasses add their own data field.
 */
@K0.d_2
public class ApiResponse {
   @K0.c_2(
      name = "timestamp"
   )
   public long timestamp;
   @K0.c_2(
      name = "status"
   )
   public String status;
   @K0.c_2(
      name = "message"
   )
   public String message;
}
