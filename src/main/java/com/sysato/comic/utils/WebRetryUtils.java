/*
 * Keeps a queue of pending comment like and delete requests as a JSONArray of JSON strings, and
 * writes it to preferences under "unfinished_request_list" after each change.
 * saveUnfinishedRequest appends to the queue. retryFirstUnfinished parses the head and sends type
 * 1 to likeComment and type 2 to deleteComment, which either send the HTTP request or drop the
 * head. Only the head is ever read or removed, so entries are retried in the order they were
 * saved.
 */
package com.sysato.comic.utils;

import android.os.Bundle;
import android.support.v4.media.f_2;
import android.support.v4.media.session.a_2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sysato.comic.global.WebServiceConfigure;
import com.sysato.comic.models.PostResult;
import com.bravovio.web.HttpRequest;

import java.io.Serializable;

import prefs.PreferenceHelper;

import http.HttpClient;

import app.auth.AppConfig;
/**
 * 在弱网、无网情况下，点赞、删除评论等操作失败后存起来，再次联网后，再次操作
 */
public final class WebRetryUtils {

    /**
     * Null until the first save; removeFirstUnfinished needs it to be created first.
     */
    public static JSONArray unfinishedRequests;

    public static void saveUnfinishedRequest(int type, Bundle bundle) {
        if (unfinishedRequests == null) {
            unfinishedRequests = new JSONArray();
        }
        WebRetryUtils.UnfinishedRequest request = new WebRetryUtils.UnfinishedRequest();
        request.setType(type);
        // Types 1 and 2 copy the same two Bundle keys, and the Bundle's "type" value becomes
        // commentType.
        if(type == 1){
            request.setCommentId(bundle.getInt("comment_id"));
            request.setCommentType(bundle.getInt("type"));
        }else if(type == 2){
            request.setCommentId(bundle.getInt("comment_id"));
            request.setCommentType(bundle.getInt("type"));
        } else {
            // Any other type drops the current head of the queue, and the request is still
            // appended below with only its type set.
            removeFirstUnfinished();
        }
        String temp = JSON.toJSONString(request);

        // Each entry is itself a JSON string, so the array holds strings that retryFirstUnfinished
        // parses back into UnfinishedRequest.
        unfinishedRequests.add(temp);
        PreferenceHelper.putString("unfinished_request_list", unfinishedRequests.toJSONString());
    }

	public static void deleteComment(int commentType, int commentId) {
        // An id of 0 is not sent: the head is dropped and the next entry retried. This method and
        // retryFirstUnfinished keep calling each other until a nonzero id, another action type or
        // an empty queue ends the chain.
        if (commentId == 0) {
            removeFirstUnfinished();
            retryFirstUnfinished();
        } else {
        	// Types 1 and 2 build the same delete request. The queue entry is left in place here,
        	// and comment_delete_pos -1 goes along in the Bundle passed to sendRequest.
        	if(commentType == 1){
	    		HttpRequest http = HttpRequest
	    				.create(WebServiceConfigure.getCommentDeleteUrl())
	    	            .addQuery("type", commentType)
	    	            .addQuery("id", commentId)
	    	            .setSupportHttps(true);
	
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("type", commentType);
	    		bundle.putInt("comment_id", commentId);
	    		bundle.putInt("comment_delete_pos", -1);
	

	    		HttpClient.sendRequest(http, PostResult.class, a_2.a, AppConfig.REQUEST_DELETE_COMMENT, bundle);
	    		
        	} else if(commentType == 2){  // 回复操作
	    		HttpRequest http = HttpRequest.create(WebServiceConfigure.getCommentDeleteUrl())
	    	            .addQuery("type", commentType)
	    	            .addQuery("id", commentId)
	    	            .setSupportHttps(true);
	
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("type", commentType);
	    		bundle.putInt("comment_id", commentId);
	    		bundle.putInt("comment_delete_pos", -1);
	

	    		HttpClient.sendRequest(http, PostResult.class, a_2.a, AppConfig.REQUEST_DELETE_COMMENT, bundle);
        	} else {
        		// Unknown comment types drop the head without retrying the next entry.
        		removeFirstUnfinished();
        	}
        }
    }

    // 重试队列中第一条未完成的请求
	public static void retryFirstUnfinished() {
        if (unfinishedRequests != null && unfinishedRequests.size() > 0) {
            String temp = unfinishedRequests.getString(0);
            try {
                // A parse failure is only reported to Crashlytics, and the bad entry stays at the
                // head.
                WebRetryUtils.UnfinishedRequest request = JSON.parseObject(temp, WebRetryUtils.UnfinishedRequest.class);
                // likeComment receives the stored commentType as its type argument.
                if (request.type == 1) {
                    likeComment(request.commentType, request.getCommentId());
                } else if (request.type == 2) {
                    deleteComment(request.commentType, request.getCommentId());
                } else {
                    // Unknown action types drop the head but do not move on to the next entry.
                    removeFirstUnfinished();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static void removeFirstUnfinished() {
        // With an empty queue the preference is set to an empty string rather than to an empty
        // JSON array.
        if (unfinishedRequests.size() > 0) {
            unfinishedRequests.remove(0);
            PreferenceHelper.putString("unfinished_request_list", unfinishedRequests.toJSONString());
        } else {
            PreferenceHelper.putString("unfinished_request_list", "");
        }
    }

	public static void likeComment(int type, int commentId) {
        if (commentId == 0) {
            removeFirstUnfinished();
            retryFirstUnfinished();
        } else {
        	// The comment type picks the query key: 1 sends comment_id and 2 sends reply_id. Both
        	// go to the like URL along with the type.
        	if(type == 1 || type == 2){
	           	HttpRequest http = HttpRequest
	           			.create(WebServiceConfigure.getCommentLikeUrl())
	           			.addQuery("type", type)
	           			.setSupportHttps(true);
	
	            if(type == 1){
	               	http.addQuery("comment_id", commentId);
	            }  else if(type == 2){
	               	http.addQuery("reply_id", commentId);
	            }
		
		        Bundle bundle = new Bundle();
		        bundle.putInt("type", type);
		        bundle.putInt("comment_id", commentId);
		                
		        HttpClient.sendRequest(http, PostResult.class, f_2.b, AppConfig.REQUEST_LIKE_COMMENT,
		        		bundle);
        	}else{
            	// Other types drop the head of the queue without sending anything.
            	removeFirstUnfinished();
            }
        }
    }

    /**
     * A queue entry written with fastjson: type selects like (1) or delete (2), and commentType is
     * passed as the type argument to those calls.
     */
    public static class UnfinishedRequest implements Serializable {

    	private static final long serialVersionUID = -436820542377254363L;
    	public int type;
        public int commentType;
        public int commentId;
        public int episodeId;

		public int getCommentId() {
			return commentId;
		}

		public int getCommentType() {
			return commentType;
		}

		public int getEpisodeId() {
			return episodeId;
		}

		public int getType() {
			return type;
		}

		public void setCommentId(int commentId) {
			this.commentId = commentId;
		}

		public void setCommentType(int commentType) {
			this.commentType = commentType;
		}

		public void setEpisodeId(int episodeId) {
			this.episodeId = episodeId;
		}

		public void setType(int type) {
			this.type = type;
		}
        
    }
}
