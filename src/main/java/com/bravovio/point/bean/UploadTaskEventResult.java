/*
 * Holds the parsed task-event reply. TaskHelper shows data.message as a toast only when status is
 * "success" and show_toast is true.
 */
package com.bravovio.point.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class UploadTaskEventResult {
    @JSONField(name = "data")
    public UploadTaskEventData data;

    @JSONField(name = "status")
    public String status;

    @JSONType
    public static class UploadTaskEventData {
        @JSONField(name = "message")
        public String message;

        @JSONField(name = "show_toast")
        public boolean showToast;
    }
}
