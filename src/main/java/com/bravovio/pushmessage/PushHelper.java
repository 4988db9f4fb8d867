/*
 * Builds the package-scoped action strings and the push-message request that PushService uses. The
 * refresh action both starts the service and tags its alarm broadcast, and the click action tags
 * notification taps.
 */
package com.bravovio.pushmessage;

import android.content.Context;

import com.bravovio.pushmessage.model.ApiPushMessages;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

public class PushHelper {
	private static String HOST = "pushhost.example";
	
	public static String getRefreshAction(Context context) {
		return context.getPackageName() + ".intent.action.refresh_data";
	}
	
	public static String getPushMessageAction(Context context) {
		return context.getPackageName() + ".intent.action.push_message";
	}
	
	static void requestPushMessages(Context context, int lastMessageId, ResponseCallback callback) {
		WebTasks.fetchWithCallbackFlags(HttpRequest.create(String.format("https://game.center.%s/api/pushMessages/index", HOST))
				.addQuery("min_id", lastMessageId)
				.addQuery("package_name", context.getPackageName())
				, ApiPushMessages.class, callback, 0, null);
	}
}
