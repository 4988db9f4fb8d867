/*
 * Wraps TaskApi for callers. One method reports a task event and may show a centered HTML toast
 * from the reply. The other fetches task info and turns the parsed reply into a TaskCallback
 * success or failure. Both finish later, inside the ResponseCallback passed to TaskApi.
 */
package com.bravovio.point;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.point.bean.TasksInfoResult;
import com.bravovio.point.bean.UploadTaskEventResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

public class TaskHelper {
    public static void uploadTaskEventWithToast(final Activity activity, int userId, int taskId, int appId) {
        TaskApi.uploadTaskEvent(userId, taskId, appId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                UploadTaskEventResult responWeb;
                // A null result, a non-success status or a missing data block shows no toast and
                // gives the caller no other signal.
                if (response.result != null && (responWeb = (UploadTaskEventResult) response.result) != null) {
                    String status = responWeb.status;
                    if ("success".equals(status) && responWeb.data != null && responWeb.data.showToast) {
                        showToast(activity, responWeb.data.message);
                    }
                }
            }
        });
    }

    /**
     * Success needs status "success" and a non-null data block. Any other reply, including a null
     * result, calls onFailure. A null callback is allowed; the outcome is then dropped.
     */
    public static void fetchTasksInfo(int userId, String requestFrom, String appId, final TaskCallback callback) {
        TaskApi.fetchTasksInfo(userId, requestFrom, appId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response.result != null) {
                    TasksInfoResult responWeb = (TasksInfoResult) response.result;
                    if ("success".equals(responWeb.status) && responWeb.data != null) {
                        if (callback != null) {
                            callback.onSuccess(responWeb.data.points, responWeb.data.signInStatus, responWeb.data.tasksWaitCompleted);
                            return;
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private static void showToast(Activity activity, String message) {
        // The message is parsed as HTML, so markup in the server text renders as formatting; for
        // example, "<b>+10</b>" shows in bold.
        Toast toast = Toast.makeText(activity, Html.fromHtml(message), Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        // If getView returns null, centerTextViews does nothing, because null fails both
        // instanceof tests.
        centerTextViews(toastView);
        toast.show();
    }

    // Centers the text of every TextView inside the given view hierarchy.
    private static void centerTextViews(View v) {
        // Groups are walked depth first. The early return skips the TextView test, which a
        // ViewGroup can never pass anyway.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int length = vg.getChildCount();
            for (int index = 0; index < length; index++) {
                centerTextViews(vg.getChildAt(index));
            }
            return;
        }
        if (v instanceof TextView) {
            ((TextView) v).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
}
