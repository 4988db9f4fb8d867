/*
 * Keeps a first-in first-out list of pending comment actions, each a PendingRequest JSON string in
 * a JSONArray that is saved to Preferences under "unfinished_request_list" after each change.
 * Action 1 is an upvote, action 2 a delete. processQueue sends only the head; its completion
 * callback removes it and calls processQueue again, so entries go out one at a time. A response
 * with no data leaves the head in place and ends the chain until processQueue runs again.
 */
package app.comic.util2;

import android.os.Bundle;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bravovio.web.WebResponse;

import java.io.Serializable;

import app.storage.Preferences;

public abstract class UnfinishedRequestQueue {
    private static JSONArray queue;

    /**
     * Call restoreQueue first: when queue is still null a new empty array is created here, and
     * saving it overwrites the stored list.
     */
    public static void enqueue(int action, Bundle data) {
        if (queue == null) {
            queue = new JSONArray();
        }

        PendingRequest request = new PendingRequest();
        fillRequest(request, action, data);
        String json = com.alibaba.fastjson2.JSON.toJSONString(request);
        queue.add(json);
        Preferences.putString("unfinished_request_list", queue.toJSONString());
    }

    private static void dispatchDelete(int type, int commentId) {
        // An entry with a zero id is dropped and the next entry is tried.
        if (commentId == 0) {
            popRequest();
            processQueue();
            return;
        }

        if (type != 1 && type != 2) {
            popRequest();
            return;
        }

        CommentActions.deleteCommentAsync(type, commentId, UnfinishedRequestQueue::onDeleteDone, -1);
    }

    public static void processQueue() {
        if (queue != null && queue.size() > 0) {
            sendFirstRequest();
        }
    }

    public static boolean restoreQueue() {
        // Replaces any in-memory queue with the stored one; returns true only when it holds at
        // least one entry.
        queue = JSON.parseArray(Preferences.getString("unfinished_request_list", ""));
        return queue != null && queue.size() > 0;
    }

    private static void onDeleteDone(WebResponse response) {
        // A failed request keeps its entry at the head so a later processQueue retries it.
        if (response == null || response.data == null) {
            return;
        }

        popRequest();
        processQueue();
    }

    private static void onUpvoteDone(WebResponse response) {
        if (response == null || response.data == null) {
            return;
        }

        popRequest();
        processQueue();
    }

    /**
     * Removes the head and saves the rest; an already empty queue is saved as an empty string.
     */
    private static void popRequest() {
        if (queue.size() > 0) {
            queue.remove(0);
            Preferences.putString("unfinished_request_list", queue.toJSONString());
        } else {
            Preferences.putString("unfinished_request_list", "");
        }
    }

    private static void fillRequest(PendingRequest request, int action, Bundle data) {
        request.setAction(action);

        // Only upvote and delete actions carry a comment id and type, read from the same Bundle
        // keys CommentActions uses.
        if (action != 1 && action != 2) {
            return;
        }

        request.setCommentId(data.getInt("comment_id"));
        request.setType(data.getInt("type"));
    }

    private static void sendFirstRequest() {
        String json = queue.getString(0);

        try {
            PendingRequest request = (PendingRequest) JSON.parseObject(json, PendingRequest.class);
            int action = PendingRequest.getAction(request);

            // Entries with any other action are dropped; a parse failure is reported to
            // Crashlytics and leaves the entry at the head.
            if (action == 1) {
                dispatchUpvote(PendingRequest.getType(request), request.getCommentId());
            } else if (action == 2) {
                dispatchDelete(PendingRequest.getType(request), request.getCommentId());
            } else {
                popRequest();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private static void dispatchUpvote(int type, int commentId) {
        if (commentId == 0) {
            popRequest();
            processQueue();
            return;
        }

        if (type != 1 && type != 2) {
            popRequest();
            return;
        }

        // Passing -1 leaves upvote_pos out of the Bundle.
        CommentActions.upvoteCommentAsync(type, commentId, UnfinishedRequestQueue::onUpvoteDone, -1);
    }

    public static class PendingRequest implements Serializable {
        private int commentId;
        private int type;
        private int action;

        static int getType(PendingRequest request) {
            return request.type;
        }

        static int getAction(PendingRequest request) {
            return request.action;
        }

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }
}
