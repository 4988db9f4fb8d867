/*
 * Maps a points reply from JSON through fastjson2: a status and message, plus a data object with
 * the points total, the sign-in flag and the count of tasks waiting to be completed.
 */
package app.api4;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

@JSONType
public class PointsResponse {
    @JSONField(name = "status") public String status;
    @JSONField(name = "message") public String message;
    @JSONField(name = "data") public PointsData data;

    @JSONType
    public static class PointsData {
        @JSONField(name = "points") public int points;
        @JSONField(name = "sign_in_status") public boolean signInStatus;
        @JSONField(name = "tasks_wait_completed") public int tasksWaitCompleted;
    }
}
