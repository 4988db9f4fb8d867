package app.api4;

import json.JsonField;
import json.JsonClass;

/**
 * Maps the points reply by JSON name; data carries the points total, sign-in flag and pending task
 * count.
 */
@JsonClass
public class PointsResponse {
    @JsonField(name = "status") public String status;
    @JsonField(name = "message") public String message;
    @JsonField(name = "data") public PointsData data;

    @JsonClass
    public static class PointsData {
        @JsonField(name = "points") public int points;
        @JsonField(name = "sign_in_status") public boolean signInStatus;
        @JsonField(name = "tasks_wait_completed") public int tasksWaitCompleted;
    }
}
