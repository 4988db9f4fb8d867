/*
 * Receives a MessageItem; bindPushLayout sets it as the layout's click listener.
 */
package app.push;

import app.notice.ApiResponse.MessageItem;

public interface PushClickListener {
    void onClick(MessageItem messageItem);
}
