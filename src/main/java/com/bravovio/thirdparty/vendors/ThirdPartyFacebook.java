/*
 * Facebook provider. It initializes the SDK when constructed, logs in through LoginManager,
 * fetches the profile with a Graph "me" request, caches the result in mUserInfo and persists it
 * through the base class. Login results and share-dialog results both arrive through one
 * CallbackManager, so the host must forward activity results through
 * ThirdPartyManager.dispatchActivityResult for either flow to finish. Sharing first logs in when
 * no access token exists, then shows a link share dialog. Success delivers a UserInfo, a
 * Sharer.Result or a comma-joined id string; failures use code -1 or 0.
 */
package com.bravovio.thirdparty.vendors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bravovio.thirdparty.ShareContent;
import com.bravovio.thirdparty.annotations.ThirdPartyFactory;
import com.bravovio.thirdparty.ThirdPartyBase;
import com.bravovio.thirdparty.ThirdPartyListener;
import com.bravovio.thirdparty.UserInfo;
import com.bravovio.thirdparty.facebook.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPartyFacebook extends ThirdPartyBase {
	/**
	 * %s receives the Facebook user id, so uid 42 gives the path /42/picture with a 200 by 200
	 * size.
	 */
	private static final String FACEBOOK_PROFILE_URL_FORMATE
			= "https://graph.facebook.com/%s/picture?width=200&height=200";
	
	/**
	 * Shared by the login and share dialogs; it only sees results that onActivityResult passes in.
	 */
	private CallbackManager mCallbackManager;
	private boolean isInit = false;
	private UserInfo mUserInfo;
	
	private ThirdPartyFacebook(Activity activity, int type) {
		super(type);
		
		FacebookSdk.sdkInitialize(activity);
		mCallbackManager = CallbackManager.Factory.create();
		isInit = true;
		
		// Prefers the JSON entry. When none exists, it migrates the legacy per-field keys and
		// saves them in the JSON format, so later launches read the JSON entry.
		mUserInfo = load(activity);
		if (mUserInfo == null) {
			mUserInfo = loadOldData(activity);
			if (mUserInfo != null) {
				save(activity, mUserInfo);
			}
		}
	}
	
	/**
	 * Returns null unless a non-empty legacy token exists. Other missing keys stay null, expireAt
	 * becomes -1 through loadLong, and email is not migrated.
	 */
	private UserInfo loadOldData(Context context) {
		String token = loadString(context, "facebook_access_token");
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		
		UserInfo ui = new UserInfo();
		ui.token = token;
		ui.uid = loadString(context, "facebook_uid");
		ui.name = loadString(context, "facebook_nickname");
		ui.profileUrl = loadString(context, "facebook_profile_url");
		ui.expireAt = loadLong(context, "facebook_expire_at");
		ui.birthday = loadString(context, "facebook_birthday");
		ui.gender = loadString(context, "facebook_gender");
		
		return ui;
	}
	
	@Override
	public boolean isLogin() {
		// Depends only on the SDK's current token, not on the cached mUserInfo.
		return AccessToken.getCurrentAccessToken() != null;
	}

	@Override
	public void logout(Context context) {
		LoginManager.getInstance().logOut();
		mUserInfo = null;
		clear(context);
	}

	@Override
	public void login(final Activity activity, final ThirdPartyListener listener) {
		// With a null activity it returns without calling the listener.
		if (activity == null) {
			return;
		}
		
		// With a live token it skips the dialog and goes straight to the profile fetch.
		if (isLogin()) {
			getUserProfile(activity, listener);
		}
		else {
			// The permission result reaches FacebookLoginCallback only after onActivityResult
			// forwards it to mCallbackManager.
			LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookLoginCallback(activity, listener));
			LoginManager.getInstance().logInWithReadPermissions(activity, 
					Arrays.asList("public_profile", "user_friends", "user_birthday"));
		}
	}
	
	private void getUserProfile(Context context, ThirdPartyListener listener) {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new UserProfileCallback(context, listener));
		Bundle parameters = new Bundle();
		// Limits the response to these fields; UserProfileCallback handles the asynchronous reply.
		parameters.putString("fields", "id,name,email,birthday,gender,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Precondition: the current access token is non-null, which UserProfileCallback checks before
	 * calling. Absent fields become empty strings. Email is requested but not copied here, so any
	 * cached value is kept.
	 */
	private void updateUserProfile(Context context, JSONObject profile) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		
		mUserInfo.uid = profile.optString("id");
		mUserInfo.name = profile.optString("name");
		mUserInfo.profileUrl = String.format(FACEBOOK_PROFILE_URL_FORMATE, mUserInfo.uid);
		mUserInfo.birthday = profile.optString("birthday");
		mUserInfo.gender = profile.optString("gender");
		
		mUserInfo.token = AccessToken.getCurrentAccessToken().getToken();
		mUserInfo.expireAt = AccessToken.getCurrentAccessToken().getExpires().getTime();
		
		save(context, mUserInfo);
	}

	@Override
	public void share(final Activity activity, final ShareContent content, final ThirdPartyListener callback) {
		if (activity == null || content == null) {
			return;
		}
		
		// With a token it publishes immediately; otherwise it logs in first and publishes from the
		// login success callback.
		if (AccessToken.getCurrentAccessToken() != null) {
			publishStory(activity, 
					content.title, 
					content.text,
					content.description, 
					content.url, 
					content.imageUrl, 
					callback);
		}
		else {
			login(activity, new ThirdPartyListener() {
				@Override
				public void onSuccess(int provider, Object result) {
					publishStory(activity, 
							content.title, 
							content.text,
							content.description, 
							content.url, 
							content.imageUrl, 
							callback);
				}
				
				@Override
				public void onError(int provider, int code, String descript) {
					// A login failure is forwarded with its code, and the description is dropped.
					if (callback != null) {
						callback.onError(provider, code, null);
					}
				}
			});
		}

	}

	private void publishStory(Activity activity, 
			String title, String text, String description, 
			String link, String picUrl, 
			final ThirdPartyListener callback) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
			.setContentTitle(title)
			.setContentDescription(description);
		// The link and picture are set only when non-null; the text argument is not passed to the
		// builder.
		if (link != null) {
			builder.setContentUrl(Uri.parse(link));
		}
		if (picUrl != null) {
			builder.setImageUrl(Uri.parse(picUrl));
		}
		ShareLinkContent content = builder.build();
		
		ShareDialog dialog = new ShareDialog(activity);
		// When canShow is false, the method returns without ever invoking callback.
		if (dialog.canShow(content)) {
				
			// Cancel and error both map to code -1 with a null description.
			dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					if (callback != null) {
						callback.onSuccess(mType, result);
					}
				}
				
				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onError(mType, -1, null);
					}
				}
				
				@Override
				public void onError(FacebookException error) {
					if (callback != null) {
						callback.onError(mType, -1, null);
					}
				}
			});
			dialog.show(content);
		}
	}

	@Override
	public void getFriendsList(Activity act, ThirdPartyListener listener) {
		// The reply is handled asynchronously by GetFriendsListener with whatever token is
		// current, which may be null.
		GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(), 
				new GetFriendsListener(listener))
		.executeAsync();
	}

	/**
	 * Joins friend ids with commas. For entries with ids "1" and "2", sb becomes ",1,2" and
	 * substring(1) gives "1,2". A null array or one with no object entries reports code 0.
	 */
	private class GetFriendsListener implements GraphRequest.GraphJSONArrayCallback {
		private ThirdPartyListener mListener;
		
		private GetFriendsListener(ThirdPartyListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onCompleted(JSONArray array, GraphResponse response) {
			if (array == null) {
				if (mListener != null) {
					mListener.onError(mType, 0, null);
				}
			}
			else {
				int count = array.length();
				JSONObject obj;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < count; i++) {
					obj = array.optJSONObject(i);
					if (obj != null) {
						sb.append(",").append(obj.optString("id"));
					}
				}
				if (sb.length() > 0) {
					if (mListener != null) {
						mListener.onSuccess(mType, sb.substring(1));
					}
				}
				else {
					if (mListener != null) {
						mListener.onError(mType, 0, null);
					}
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every activity result from the host passes through here. A
		// FacebookSdkNotInitializedException is swallowed, so results are dropped silently in that
		// case.
		if (isInit && mCallbackManager != null) {
			try {
				mCallbackManager.onActivityResult(requestCode, resultCode, data);
			} catch (FacebookSdkNotInitializedException e) {
			}
		}
	}

	@Override
	protected String getName(Context context) {
		return context.getString(R.string.thirdparty_name_facebook);
	}

	@Override
	protected int getIcon(Context context) {
		// No icon resource; callers get 0.
		return 0;
	}
	
	/**
	 * Found by ThirdPartyManager through the annotation; type is this vendor's index in its vendor
	 * list.
	 */
	@ThirdPartyFactory
	public static ThirdPartyBase create(Activity activity, int type) {
		return new ThirdPartyFacebook(activity, type);
	}
	
	/**
	 * The listener is nulled after the first outcome, so it fires at most once per login attempt.
	 */
	private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
		private ThirdPartyListener mListener;
		private Activity mActivity;
		
		public FacebookLoginCallback(Activity activity, ThirdPartyListener listener) {
			mListener = listener;
			mActivity = activity;
		}
		
		/**
		 * Hands the listener to the profile fetch before dropping its own reference; the caller's
		 * success arrives from UserProfileCallback.
		 */
		@Override
		public void onSuccess(LoginResult loginResult) {
			getUserProfile(mActivity, mListener);
			mListener = null;
		}
		
		@Override
		public void onCancel() {
			if (mListener != null) {
				mListener.onError(mType, -1, null);
			}
			mListener = null;
		}
		
		@Override
		public void onError(FacebookException error) {
			if (mListener != null) {
				mListener.onError(mType, -1, null);
			}
			mListener = null;
		}
	}
	
	private class UserProfileCallback implements GraphRequest.GraphJSONObjectCallback {
		private Context mContext;
		private ThirdPartyListener mListener;
		
		public UserProfileCallback(Context context, ThirdPartyListener listener) {
			mContext = context;
			mListener = listener;
		}
		
		@Override
		public void onCompleted(JSONObject object, GraphResponse response) {
			// A missing profile object, or a token that has since been cleared, is reported as
			// code -1.
			if (object == null || AccessToken.getCurrentAccessToken() == null) {
				if (mListener != null) {
					mListener.onError(mType, -1, null);
					mListener = null;
				}
				return;
			}
			
			// 更新用户信息，设置用户头像地址等
			updateUserProfile(mContext, object);
			
			// 返回操作结果
			if (mListener != null && mUserInfo != null) {
				// updateUserProfile always sets mUserInfo, so success delivers the cached instance
				// itself, which later calls keep updating.
				mListener.onSuccess(mType, mUserInfo);
				mListener = null;
			}
		}
	}
	
}
