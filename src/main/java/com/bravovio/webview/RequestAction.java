/*
 * Carries a URL, an action string and a timestamp as a fastjson-mapped value whose JSON keys match
 * the field names; the fields are set through a constructor and read back through final getters.
 */
package com.bravovio.webview;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
class RequestAction {

    @JSONField(name = "url")
    private String url;

    @JSONField(name = "action")
    private String action;

    @JSONField(name = "timestamp")
    private long timestamp;

    /**
     * Leaves every field at its default: url and action null, timestamp 0.
     */
    public RequestAction() {
    }

    public RequestAction(String url, String action, long timestamp) {
        this.url = url;
        this.action = action;
        this.timestamp = timestamp;
    }

    public final String getUrl() {
        return url;
    }

    public final String getAction() {
        return action;
    }

    public final long getTimestamp() {
        return timestamp;
    }

}
