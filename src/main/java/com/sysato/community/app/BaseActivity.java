/*
 * An activity base that creates a main-thread Handler in onCreate and writes each result request
 * code into the launched intent as the "EXTRA_REQUEST_CODE" extra.
 */
package com.sysato.community.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.SoftReference;

public class BaseActivity extends AppCompatActivity {

    protected ActivityHandler handler;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ActivityHandler(this);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is dropped silently: nothing starts and nothing is thrown.
        if (intent == null) {
            return;
        }
        intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 在主线程处理消息的Handler，弱持有Activity
     */
    public static final class ActivityHandler extends Handler {

        /**
         * get() returns null once the activity has been collected, so code using it must check for
         * null.
         */
        public SoftReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            // Bound to the main looper, so messages run on the UI thread whichever thread sends
            // them.
            super(Looper.getMainLooper());
            activityRef = new SoftReference<BaseActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
        }
    }
}
