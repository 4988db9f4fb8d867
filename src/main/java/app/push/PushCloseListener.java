/*
 * Receives a MessageItem; bindPushLayout sets it as the layout's close listener.
 */
package app.push;

import app.notice.ApiResponse.MessageItem;

public interface PushCloseListener {
    void onClose(MessageItem messageItem);
}
