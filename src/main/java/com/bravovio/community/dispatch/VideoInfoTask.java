/*
 * Loads a live room in the background and opens its player. doInBackground publishes step 1000 so
 * the UI thread runs the listener's onStart, fetches the room with ChannelApi, then publishes step
 * 1001 for onFinish. After each step it blocks on the shared LOCK until onProgressUpdate has run
 * and notified it. When data is present it builds the player extras and opens the video's play URI
 * through ActionRouter. Otherwise, or when interrupted, it returns false and onPostExecute calls
 * onFinish again.
 */
package com.bravovio.community.dispatch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.bravovio.action.ActionListener;
import com.bravovio.action.ActionRouter;
import com.bravovio.community.api.ChannelApi;
import com.bravovio.community.models.ApiLiveRoomResult;
import com.bravovio.community.url.VideoUris;

public class VideoInfoTask extends AsyncTask<Bundle,Integer,Boolean> {
    public static final String TAG = VideoInfoTask.class.getCanonicalName();
    /**
     * Static, so every instance shares it. The background thread holds it across publishProgress,
     * and onProgressUpdate can only enter its synchronized block once wait() has released the
     * lock, so the notify cannot arrive before the wait.
     */
    private final static Object LOCK = new Object();
    private ActionListener callback;

    private Context context;
    public VideoInfoTask(Context context, ActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /** 异步任务耗时操作 */
    @Override
    protected Boolean doInBackground(Bundle... params) {
        // Stored in the field so the UI-thread callbacks pass the same request bundle to the
        // listener.
        args = params[0];
        synchronized (LOCK) {
            // each progress step waits until the UI thread has run its callback and notified
            publishProgress(1000);

            try {
                LOCK.wait();
            } catch (InterruptedException ignored) {
                return false;
            }

            // getInt returns 0 for any key the caller left out.
            int channelId = args.getInt("channel_id");
            int liveRoomId = args.getInt("room_id");
            ApiLiveRoomResult roomResult = ChannelApi.fetchLiveRoom(liveRoomId);

            publishProgress(1001);
            try {
                LOCK.wait();
            } catch (InterruptedException ignored) {
                return false;
            }

            // A null result, or a result without data, counts as failure; the dialog was already
            // dismissed at step 1001.
            if (roomResult == null || roomResult.data == null)
                return false;
            else {
                Bundle extras = new Bundle();
                extras.putInt("EXTRA_PLAY_TYPE", 1);
                extras.putInt("channel_id", channelId);
                // room_id here is the String from the response, while the requested int id is
                // passed on as live_room_id.
                extras.putString("room_id", roomResult.data.roomId);
                extras.putInt("live_room_id", liveRoomId);
                extras.putString("video_title", roomResult.data.title);
                //将额外的信息放入 Bundle 中
                extras.putInt("user_id", roomResult.data.userId);
                extras.putString("nick_name", roomResult.data.nickName);
                ActionRouter.open(context, VideoUris.VideoUri.playUri(roomResult.data.videoId), extras);
                return true;
            }
        }
    }

    private Bundle args;
    /** UI线程回调，异步耗时操作完成之后 */
    @Override
    protected void onPostExecute(Boolean result) {
        // Success needs no work here because the player was already opened from the background
        // thread. On failure, onFinish does nothing if the dialog is already gone.
        if (!result) {
            Log.e(TAG, "ActionGetVideoInfoTask VideoInfo = null");
            if (callback != null)
                callback.onFinish(context, args);
        }
    }

    /**
     * A cancelled task gets this instead of onPostExecute, on the UI thread and after any step
     * already queued, so the loading dialog that step 1000 shows is hidden.
     */
    @Override
    protected void onCancelled() {
        if (callback != null)
            callback.onFinish(context, args);
    }

    /** UI线程回调，异步耗时操作开始之后 */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each case must call notify, or doInBackground stays blocked in wait. Only 1000 and 1001
        // are ever published.
        switch (values[0]) {
            case 1000: {
                synchronized (LOCK) {
                    callback.onStart(context, args);
                    LOCK.notify();
                }
            } break;

            case 1001: {
                synchronized (LOCK) {
                    callback.onFinish(context, args);
                    LOCK.notify();
                }
            } break;
        }
    }
}
