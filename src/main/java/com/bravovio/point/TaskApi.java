package com.bravovio.point;

import com.bravovio.point.bean.TasksInfoResult;
import com.bravovio.point.bean.UploadTaskEventResult;
import com.bravovio.util.JsonBuilder;
import com.bravovio.util.SecurityUtils;
import com.bravovio.web.WebTasks;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

class TaskApi {
    TaskApi() {
    }

    public static void uploadTaskEvent(int userId, int taskId, int appId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.create("http://points.example/api/tasks/uploadTaskEvent");
        String data = JsonBuilder.create().put("user_id", userId).put("task_id", taskId).put("app_id", appId).toJsonString();
        long currTimestamp = System.currentTimeMillis();
        // The payload is encoded together with the timestamp, which is sent along as "s".
        request.addQuery("data", SecurityUtils.encode(data, currTimestamp));
        request.addQuery("s", currTimestamp);
        WebTasks.fetchWithCallbackFlags(request, UploadTaskEventResult.class, callback, 0, null);
    }

    public static void fetchTasksInfo(int userId, String requestFrom, String appId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.create("http://points.example/api/tasks/info");
        String data = JsonBuilder.create().put("user_id", userId).put("request_from", requestFrom).put("app_id", appId).toJsonString();
        long currTimestamp = System.currentTimeMillis();
        request.addQuery("data", SecurityUtils.encode(data, currTimestamp));
        request.addQuery("s", currTimestamp);
        WebTasks.fetchWithCallbackFlags(request, TasksInfoResult.class, callback, 0, null);
    }
}
