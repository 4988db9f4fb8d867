/*
 * Shows a page whose address comes from the intent extra "web_view_url", and finishes at once when
 * that extra is missing or empty. Before loading, the access token is written into the URL and
 * added to the request headers. Callbacks from QxWebClient drive the progress bar, the title bar,
 * login, comment input, sharing and favorites. A WebViewClient decides which links the web view
 * loads itself and which go to openUri. Page script reaches KankanJsInterface under the name
 * "community" to show a share button, create a post or open pictures. Views exist only when
 * onCreate found a URL.
 */
package com.sysato.comic.apps;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sysato.comic.R;
import com.sysato.comic.logics.AppInfo;
import com.sysato.comic.layouts.comment2.CommentDialog;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import app.account2.UserSession;
import com.sysato.comic.utils.Utils;
import app.auth.AppEnvironment;
import app.dormenix.FavoriteManager;
import app.dormenix.WebDialogs;
import app.navigation.AppRouter;
import app.user.UserPrefs;
import com.bravovio.community.activity.PhotoActivity;
import com.bravovio.community.models.PicturesJson;
import com.bravovio.point.TaskHelper;
import com.bravovio.thirdparty.ShareContent;
import com.bravovio.thirdparty.ThirdPartyListener;
import com.bravovio.thirdparty.ThirdPartyManager;
import com.bravovio.webview.QxWebClient;
import com.bravovio.webview.QxWebView;

import java.io.File;
import java.util.HashMap;

public class WebViewActivity extends BaseActivity {

    /**
     * Kept across loads, so a reload after login sends the current token again; the token is added
     * only when the URL has a query string.
     */
    private final HashMap<String, String> extraHeaders = new HashMap<>();
	private LinearLayout titleContainer;
	private AppCompatTextView titleView;
	private FrameLayout webContainer;
	private QxWebView webView;
	private TextView rightTitleView;
	private String webUrl;
	private ProgressBar loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and views are built only when a URL was supplied; otherwise the activity is
		// already finishing.
		if (checkLoginAndReward()) {
			setContentView(R.layout.activity_web_view);
            initPushMessageView();
			initViews();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the web view from its container before destroying it, so no parent still holds a
		// destroyed view.
		if (webView != null) {
			webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroyWebView();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}


	/**
	 * Stores the URL in webUrl; returns false and calls finish when the extras are missing or the
	 * URL is empty.
	 */
	private boolean checkLoginAndReward() {
		Intent webIntent = getIntent();
		if (webIntent != null) {
			Bundle bundle = webIntent.getExtras();
			if (bundle != null) {
				webUrl = bundle.getString("web_view_url");
			}
		}
		if (TextUtils.isEmpty(webUrl)) {
			finish();
			return false;
		}
		return true;
	}

    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    };

    /**
     * The clicked view's tag holds the ShareContent set by ShareButtonTask; a view without a tag
     * does nothing, and a logged-out user is sent to login instead of sharing.
     */
    private OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                String token = UserSession.getInstance().accessToken;
                if (TextUtils.isEmpty(token)) {
                    Utils.openActivity(WebViewActivity.this, NewLoginActivity.class);
                } else {
                    ShareContent content = (ShareContent) tag;
                    ThirdPartyManager.share(1, WebViewActivity.this, content, shareCallback);
                }
            }
        }
    };

    private void initViews() {
		loadingView = (ProgressBar) findViewById(R.id.web_loading_view);
		titleContainer = (LinearLayout) findViewById(R.id.webview_title_container);
		webContainer = (FrameLayout) findViewById(R.id.webview_web_container);
		ImageView closeView = (ImageView) findViewById(R.id.web_close_view);
        closeView.setOnClickListener(closeClickListener);
        titleView = (AppCompatTextView) findViewById(R.id.web_title_view);
        rightTitleView = (TextView) findViewById(R.id.web_title_right_view);

		webView = (QxWebView) findViewById(R.id.web_view);
		webView.setQxWebClient(qxWebClient);
		webView.setWebViewClient(webViewClient);
		// Page script calls the KankanJsInterface methods through the name "community".
		webView.addJsInterface(new KankanJsInterface(), "community");
		loadUrl();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void exitActivity() {
		webView.goBack();
	}

	/**
	 * Only URLs with a query string are rewritten: the empty placeholder "access_token=&" gets the
	 * token, so "p?access_token=&a=1" with token "abc" becomes "p?access_token=abc&a=1". Because
	 * webUrl is overwritten, later calls find no placeholder and change only the header.
	 */
	private void loadUrl() {
		if (webUrl.contains("?")) {
			UserSession session = UserSession.getInstance();
			String token = session.accessToken;
			if (!TextUtils.isEmpty(token)) {
				String floatString = "access_token=" + token + "&";
                webUrl = webUrl.replace("access_token=&", floatString);
                extraHeaders.put("access_token", token);
			}
		}
		webView.loadUrlWithHeaders(webUrl, extraHeaders);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results the web view consumes stop here and never reach the reload check.
		if (webView.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		// A successful result for request code 1000 reloads the page, so a token obtained
		// meanwhile goes into the URL and headers.
		if (1000 == requestCode) {
			if (RESULT_OK == resultCode) {
				loadUrl();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View buildDialogView(String tag, Bundle args) {
		View dialogView = null;
		if (TAG_DIALOG_EXIT.equals(tag)) {
			String msg = args.getString(KEY_EXIT_MSG);
			DialogMessageConfirmView confirmView = new DialogMessageConfirmView(this);
			if (TextUtils.isEmpty(msg)) {
				confirmView.setMessage(R.string.exit_view);
				confirmView.setConfirmText(R.string.exit);
			} else {
				confirmView.setMessage(msg);
				confirmView.setConfirmText(R.string.dialog_ok);
			}
			confirmView.setConfirmClickListener(exitConfirmListener);
			confirmView.setCancelClickListener(exitCancelListener);
			dialogView = confirmView;
		}
		return dialogView;
	}

	private QxWebClient qxWebClient = new QxWebClient() {

		@Override
		public void onProgress(int progress) {
			// Every progress update shows the bar again; onPageLoaded hides it.
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setProgress(progress);
		}

		@Override
		public void onPageLoaded() {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onWindowClosed() {
			// Calls the base class's exitActivity, bypassing this class's override that only goes
			// back.
			WebViewActivity.super.exitActivity();
		}

		@Override
		public void onTitleReceived(String title) {
			titleView.setText(title);
		}

		@Override
		public void showTitle() {
			titleContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideTitle() {
			titleContainer.setVisibility(View.GONE);
		}

		@Override
		public boolean interceptClose(String msg) {
			Bundle bundle = new Bundle(1);
			bundle.putString(KEY_EXIT_MSG, msg);
			showDialogWithBundle(TAG_DIALOG_EXIT, bundle);
			return true;
		}

		@Override
		public String getToken() {
			return UserSession.getInstance().accessToken;
		}

		public String getUserInfo() {
			return UserPrefs.toJsonString(getApplicationContext());
		}

		@Override
		public void requestLogin(int requestCode) {
			Intent intent = new Intent(WebViewActivity.this, NewLoginActivity.class);
			startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}

		@Override
		public void popupKeyboard(String hint, String btnHint, boolean showEmoji) {
			showCommentInput(hint, btnHint, showEmoji);
		}

		@Override
		public void shareToFacebook(String title, String description, String url, String imageUrl) {
			String token = UserSession.getInstance().accessToken;
			if (TextUtils.isEmpty(token)) {
				Utils.openActivity(WebViewActivity.this, NewLoginActivity.class);
			} else {
				ShareContent content = new ShareContent();
				content.title = title;
				content.description = description;
				content.imageUrl = imageUrl;
				content.url = url;
				ThirdPartyManager.share(1, WebViewActivity.this, content, shareCallback);
			}
		}

		public void onSaveFavorite(int comicType, int comicId, String title, String coverUrl, String url, int readTag) {
			FavoriteManager.addFavorite(WebViewActivity.this, comicId, comicType, title, coverUrl, url, readTag);
		}
	};

	private void showCommentInput(String hint, String btnHint, boolean showEmoji) {
		// Removes any comment dialog already shown in the same transaction that adds the new one,
		// so at most one is open.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		Fragment old = fm.findFragmentByTag(CommentDialog.TAG);
		if (old != null) {
			tran.remove(old);
		}
		Bundle args = new Bundle(3);
		args.putString("COMMENT_INPUT_HINT", hint);
		args.putString("COMMENT_BTN_HINT", btnHint);
		args.putBoolean("COMMENT_SHOW_EMO", showEmoji);
		CommentDialog commentView = new CommentDialog();
		commentView.setCancelable(true);
		commentView.setCommentListener(commentSendListener);
		commentView.setArguments(args);
		commentView.show(tran, CommentDialog.TAG);
	}

	private CommentDialog.OnCommentSubmitListener commentSendListener = new CommentDialog.OnCommentSubmitListener() {
		
		@Override
		public void onCommentSubmit(String text) {
			// Hands the submitted text back to the page through the web view.
			webView.submitResult(text);
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("http") || url.startsWith("https")) {
					result = super.shouldOverrideUrlLoading(view, url);
				} else if (url.startsWith("runhttp") || url.startsWith("runhttps")) {
					result = false;
				} else {
					openUri(url);
				}
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The choice to proceed or cancel is left to a dialog that receives the handler.
			WebDialogs.showSslErrorDialog(view, WebViewActivity.this, handler);
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}
	};

	private ThirdPartyListener shareCallback = new ThirdPartyListener() {
		
		@Override
		public void onSuccess(int category, Object result) {
			// A successful share shows a toast and reports a task event for the current user.
			Toast.makeText(getApplicationContext(), R.string.detail_share_success_text, Toast.LENGTH_SHORT).show();
			TaskHelper.uploadTaskEventWithToast(WebViewActivity.this, UserSession.getInstance().userId, 23, AppInfo.appId);
		}
		
		@Override
		public void onError(int category, int code, String message) {
			Toast.makeText(getApplicationContext(), R.string.detail_share_fail_text, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * WebView calls these methods off the UI thread, so any method that touches views has to post
	 * its work to the UI thread.
	 */
	private class KankanJsInterface {

		@JavascriptInterface
		public void _showShareButton(String title, String description, String imageUrl, String url) {
			ShareContent shareInfo = new ShareContent();
			shareInfo.title = title;
			shareInfo.description = description;
			shareInfo.imageUrl = imageUrl;
			shareInfo.url = url;
			ShareButtonTask showTask = new ShareButtonTask(shareInfo);
			// The title view may be changed only on the UI thread.
			runOnUiThread(showTask);
		}

		@JavascriptInterface
		public void _communityCreatePost(int tagId) {
			// Both the user id and the page's tag id are passed as strings.
			AppRouter.INSTANCE.openNewPost(getApplicationContext(), String.valueOf(UserSession.getInstance().userId), String.valueOf(tagId));
		}

		@JavascriptInterface
		public void _showPictures(String json) {
			// Turns the page's JSON into PicturesJson and passes the storage root with a trailing
			// separator.
			PicturesJson picJson = JSON.parseObject(json, PicturesJson.class);
			PhotoActivity.start(WebViewActivity.this, picJson, AppEnvironment.INSTANCE.getRootPath() + File.separator);
		}

		@JavascriptInterface
		public void _pushToUserCenter(int uid) {
		}
	}

	/**
	 * Turns the right title view into a share button; the ShareContent is stored as its tag so
	 * shareClickListener can read it.
	 */
	private class ShareButtonTask implements Runnable {
		
		private ShareContent shareInfo;

		private ShareButtonTask(ShareContent shareInfo) {
			this.shareInfo = shareInfo;
		}

		@Override
		public void run() {
			rightTitleView.setVisibility(View.VISIBLE);
			rightTitleView.setText(R.string.detail_share_text);
			rightTitleView.setTag(shareInfo);
			rightTitleView.setOnClickListener(shareClickListener);
		}
	}

	private OnClickListener exitConfirmListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismisses the dialog before finishing the activity.
			dismissDialog(TAG_DIALOG_EXIT);
			finish();
		}
	};

	private OnClickListener exitCancelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismissDialog(TAG_DIALOG_EXIT);
		}
	};

	/**
	 * Links the tag and bundle key used by interceptClose with the ones read back in
	 * buildDialogView.
	 */
	private static final String TAG_DIALOG_EXIT = "web_exit_dialog_tag";
	private static final String KEY_EXIT_MSG = "web_exit_message";
}
