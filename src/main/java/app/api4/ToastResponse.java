/*
 * Maps a JSON reply whose data object carries a message and a show_toast flag; fastjson2 matches
 * each field by the name given in its JSONField annotation.
 */
package app.api4;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

@JSONType
public class ToastResponse {
    @JSONField(name = "status") public String status;
    @JSONField(name = "data") public ToastData data;

    @JSONType
    public static class ToastData {
        @JSONField(name = "message") public String message;
        @JSONField(name = "show_toast") public boolean showToast;
    }
}
