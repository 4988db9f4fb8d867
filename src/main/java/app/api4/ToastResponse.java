package app.api4;

import json.JsonField;
import json.JsonClass;

@JsonClass
public class ToastResponse {
    @JsonField(name = "status") public String status;
    @JsonField(name = "data") public ToastData data;

    @JsonClass
    public static class ToastData {
        @JsonField(name = "message") public String message;
        @JsonField(name = "show_toast") public boolean showToast;
    }
}
