package app.model;

import json.JsonClass;
import json.JsonField;

/**
 * Parsed reply of an image load. The payload in data stays a raw string.
 */
@JsonClass
public class LoadImageResult {

    @JsonField(name = "status")
    public String status;

    @JsonField(name = "timestamp")
    public int timestamp;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public String data;

    /**
     * message is left out of this text.
     */
    @Override
    public String toString() {
        return "LoadImageResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", data='" + data + '\'' +
                '}';
    }
}
