/*
 * Forwards the URI it is opened with to the app's own ComicReceiver as a broadcast and then
 * closes. It sets a blank View as content, and finish() runs whether or not anything was sent.
 */
package com.sysato.comic.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

public class ActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        Intent intent = getIntent();

        if (intent != null) {
            Uri uri = intent.getData();

            if (uri != null) {
                String messageUrl = uri.toString();

                if (!TextUtils.isEmpty(messageUrl)) {
                    // The intent is explicit, because setComponent names ComicReceiver in this
                    // package. Only a non-empty data URI is forwarded, together with the current
                    // time in milliseconds.
                    Intent broadcastIntent = new Intent("com.sysato.comic.intent_exported_action_receiver");
                    broadcastIntent.setComponent(new ComponentName(
                            getPackageName(), "com.sysato.comic.receiver.ComicReceiver"));
                    broadcastIntent.putExtra("timestap", System.currentTimeMillis());
                    broadcastIntent.putExtra("push_message_url", messageUrl);
                    sendBroadcast(broadcastIntent);
                }
            }
        }

        finish();
    }
}
