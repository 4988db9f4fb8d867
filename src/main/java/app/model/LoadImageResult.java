/*
 * JSON model for the reply to an image load: status, integer timestamp, message and a string
 * "data" payload.
 */
package app.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class LoadImageResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public String data;

    @Override
    public String toString() {
        // message is left out of this text, so logs from toString do not show it.
        return "LoadImageResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", data='" + data + '\'' +
                '}';
    }
}
