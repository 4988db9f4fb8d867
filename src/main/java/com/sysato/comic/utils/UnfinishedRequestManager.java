/*
 * Queues like and unlike actions on comments that could not be sent, persisting the queue as a
 * JSON array of JSON strings under "unfinished_request_list". hasUnfinishedRequests must run
 * first: it loads the queue from storage and creates the private EventBus that the API calls post
 * results to. retryPending then sends only the head request. A successful result arriving on that
 * bus removes the head and sends the next one, so the queue drains one request at a time.
 */
package com.sysato.comic.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysato.comic.logics.api.ComicApi;
import com.sysato.comic.models.PostResult;
import app.prefs.PreferenceStore;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未完成的请求管理
 */
public class UnfinishedRequestManager {

    //待处理的请求队列
    private static JSONArray requestList;

    //消息总线
    private static EventBus eventBus;

    private static class PendingRequest implements Serializable {
        private int type;
        private int commentId;
        private int action;

        public PendingRequest() {
        }

        public void setAction(int action) {
            this.action = action;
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
    }

    /**
     * Receives results that ComicApi posts on the private bus. Only a non-null resultData advances
     * the queue. Otherwise the head stays queued and nothing more is sent until retryPending is
     * called again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResultSuccess(PostResult postResult) {
        if (postResult == null) {
            return;
        }
        if (postResult.resultData != null) {
            removeFirstRequest();
            retryPending();
        }
    }


    /**
     * Reloads the in-memory queue from storage on every call, replacing any unsaved list. It
     * registers a fresh subscriber instance only once, on the first call.
     */
    public static boolean hasUnfinishedRequests() {
        requestList = JSON.parseArray(PreferenceStore.getString("unfinished_request_list", ""));

        if (eventBus == null) {
            eventBus = new EventBus();
            eventBus.register(new UnfinishedRequestManager());
        }
        return requestList != null && requestList.size() > 0;
    }

    /**
     * 添加请求参数
     */
    public static void addRequest(int action, Bundle bundle) {

        if (requestList == null) {
            requestList = new JSONArray();
        }
        // Example: action 1 with a bundle holding comment_id=7 and type=1 gives a request with
        // commentId 7 and type 1. It is appended as a JSON string, and the whole queue is saved
        // again.
        PendingRequest request = new PendingRequest();
        fillRequest(request, action, bundle);
        String pending = JSONObject.toJSONString(request);

        requestList.add(pending);
        PreferenceStore.putString("unfinished_request_list", requestList.toJSONString());
    }

    /**
     * 发起请求
     */
    public static void retryPending() {

        // An empty or unloaded queue sends nothing.
        if (requestList == null || requestList.size() <= 0) {
            return;
        }
        dispatchFirst();

    }


    /**
     * 分装请求的参数
     */
    private static void fillRequest(PendingRequest request, int action, Bundle bundle) {
        request.setAction(action);
        switch (action) {
            case 1:
                request.setCommentId(bundle.getInt("comment_id"));
                request.setType(bundle.getInt("type"));
                break;
            case 2:
                break;
            default:
                removeFirstRequest();
                break;
        }
    }

    /**
     * 获取第一个请求内容，分发请求
     */
    private static void dispatchFirst() {
        // Elements are stored as strings, so the head is parsed back into a PendingRequest. Action
        // 1 likes, action 2 unlikes, and any other action is discarded.
        PendingRequest firstRequest = JSON.parseObject(requestList.getString(0), PendingRequest.class);
        switch (firstRequest.action) {
            case 1:
                sendRequest(firstRequest.type, firstRequest.getCommentId());
                break;
            case 2:
                cancelRequest(firstRequest.type, firstRequest.getCommentId());
                break;
            default:
                removeFirstRequest();
                break;
        }
    }

    /**
     * 向服务器发起点赞请求
     */
    private static void sendRequest(int type, int comment_id) {
        // A zero comment id cannot be sent, so the request is dropped and the next one is
        // dispatched at once. Types 1 and 2 go to the server with the private bus as the reply
        // channel.
        if (comment_id == 0) {
            removeFirstRequest();
            retryPending();
            return;
        } else if (type == 1 || type == 2) {
            ComicApi.likeComment(type, comment_id, eventBus, -1);
        } else {
            removeFirstRequest();
        }

    }

    /**
     * 取消正在点赞的请求
     */
    private static void cancelRequest(int type, int comment_id) {
        // Mirrors sendRequest for action 2, calling deleteComment instead of likeComment.
        if (comment_id == 0) {
            removeFirstRequest();
            retryPending();
            return;
        } else if (type == 1 || type == 2) {
            ComicApi.deleteComment(type, comment_id, eventBus, -1);
        } else {
            removeFirstRequest();
        }
    }

    /**
     * 移除第一个请求
     */
    private static void removeFirstRequest() {
        // Drops the head and persists the shorter queue. On an empty queue it stores an empty
        // string instead.
        if (requestList.size() > 0) {
            requestList.remove(0);
            PreferenceStore.putString("unfinished_request_list", requestList.toJSONString());
        } else {
            PreferenceStore.putString("unfinished_request_list", "");
        }
    }
}
