/*
 * Holds the parsed task-info reply. fastjson maps the snake_case keys onto these fields, and
 * TaskHelper reads the status and the nested values. Missing int keys stay 0 and booleans stay
 * false.
 */
package com.bravovio.point.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class TasksInfoResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public TasksData data;

    @JSONType
    public static class TasksData {
        @JSONField(name = "points")
        public int points;
        @JSONField(name = "sign_in_status")
        public boolean signInStatus;
        @JSONField(name = "tasks_wait_completed")
        public int tasksWaitCompleted;
    }
}
