/*
 * Shows a web page inside a QxWebView and bridges it to the native app. loadUrl builds the address
 * from the fragment argument and the current session, then loads it with headers; it runs when the
 * view is created and again after a successful login result. Three client objects are wired to the
 * view: the WebViewClient hands non-web schemes to the hosting BaseActivity, the WebChromeClient
 * opens a system file picker, and jsClient answers page requests for the token, user info, login
 * and a comment box. Login and file-picker results both return through onActivityResult, told
 * apart by request codes 1000 and 5000.
 */
package com.sysato.comic.apps.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.sysato.comic.R;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.NewLoginActivity;
import com.sysato.comic.layouts.comment2.CommentDialog;
import app.account2.UserSession;
import app.dormenix.WebDialogs;
import app.navigation.AppRouter;
import app.user.UserPrefs;
import com.bravovio.annotations.CalledByNative;
import com.bravovio.community.activity.PhotoActivity;
import com.bravovio.community.models.PicturesJson;
import com.bravovio.webview.QxWebClient;
import com.bravovio.webview.QxWebView;

import java.util.HashMap;

public class CategoryWebViewFragment extends Fragment {

    private Context context;
    private QxWebView webView;
    private View loadingView;
    private View errorView;

    /**
     * Static, so the flag is shared by every instance of this fragment; it is set when a login
     * succeeds while no view exists, and cleared by the next onStart that reloads.
     */
    private static boolean needReload; // 是否需要刷新

    private String url;
    /**
     * Extra request headers for loadUrlWithHeaders; since entries are never removed, an
     * access_token put during a logged-in load is still sent on later loads.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Pending single-Uri callback from the older openFileChooser overloads, while fileCallbacks
     * holds the array form from onShowFileChooser; each is cleared after it delivers its result.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbacks;

    private WebChromeClient chromeClient = new WebChromeClient() {

        // Keeps the callback until onActivityResult delivers the picked file; returning true tells
        // the WebView that this callback will be invoked, so it must be answered, even with null
        // on cancel.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallbacks = filePathCallback;

            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is offered, and all four chooser entry points use request code 5000,
            // which onActivityResult routes to its file-result branch.
            fileIntent.setType("*/*");
            String title = getString(R.string.file_browser);
            startActivityForResult(Intent.createChooser(fileIntent, title), 5000);
            return true;
        }

        // Entry points annotated CalledByNative that pass a single-Uri callback; each stores it in
        // fileCallback and opens the same chooser, without using acceptType or capture.
        @CalledByNative
        public void openFileChooser(ValueCallback valueCallback) {
            fileCallback = valueCallback;

            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            String title = getString(R.string.file_browser);
            startActivityForResult(Intent.createChooser(fileIntent, title), 5000);
        }

        @CalledByNative
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            fileCallback = valueCallback;

            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            String title = getString(R.string.file_browser);
            startActivityForResult(Intent.createChooser(fileIntent, title), 5000);
        }


        @CalledByNative
        public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
            fileCallback = valueCallback;

            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            String title = getString(R.string.file_browser);
            startActivityForResult(Intent.createChooser(fileIntent, title), 5000);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        // Returning false lets the WebView load any URL starting with http itself; every other
        // scheme goes to BaseActivity.openUri and is reported as consumed, even when no activity
        // is attached. For example, a tel:123 link returns true.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            boolean consumed = false;
            if (s.startsWith("http") || s.startsWith("https")) {
                super.shouldOverrideUrlLoading(webView, s);
            } else {
                consumed = true;
                if (getActivity() != null) {
                    // The cast requires the host activity to be a BaseActivity; any other host
                    // would throw ClassCastException.
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.openUri(s);
                }
            }
            return consumed;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError err) {
            // The dialog tells of the error; either choice cancels the load.
            WebDialogs.showSslErrorDialog(webView, context, handler);
        }
    };

    /**
     * Answers calls from QxWebView's page bridge: progress and page lifecycle notices are ignored,
     * while title, token, user info, login and comment-box requests are handled.
     */
    private QxWebClient jsClient = new QxWebClient() {
        @Override
        public void onWindowClosed() {

        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onPageStart() {

        }

        @Override
        public void onPageLoaded() {

        }

        @Override
        public void onTitleReceived(String s) {
            // The page title is copied to the host activity only while the fragment is attached.
            if (getActivity() != null) {
                getActivity().setTitle(s);
            }
        }

        @Override
        public void onLoadError() {

        }

        public void onShare() {

        }

        public boolean shouldOverrideUrl(String s) {
            return false;
        }

        @Override
        public String getToken() {
            // Read from UserSession on every call, so the page gets whatever token the session
            // holds at that moment.
            String token = UserSession.getInstance().accessToken;
            return token;
        }

        public String getUserInfo() {
            // The stored user preferences are serialised to a JSON string for the page.
            String user = UserPrefs.toJsonString(getContext());
            return user;
        }

        @Override
        public void requestLogin(int requestCode) {
            // The page chooses the request code, and only 1000 makes onActivityResult reload the
            // page after the login activity returns.
            Intent login = new Intent(getContext(), NewLoginActivity.class);
            startActivityForResult(login, requestCode);
        }

        @Override
        public void popupKeyboard(String hint, String submitName, boolean isShowEmotion) {
            // The text submitted in the comment box goes back to the page through commentListener
            // and webView.submitResult.
            showCommentDialog(hint, submitName, isShowEmotion);
        }
    };

    /**
     * Stores the address under "web_view_url", which loadUrl reads back from the arguments;
     * without those arguments loadUrl loads nothing.
     */
    public static CategoryWebViewFragment newInstance(String url) {
        CategoryWebViewFragment fragment = new CategoryWebViewFragment();
        Bundle args = new Bundle();
        args.putString("web_view_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the SSL error dialog, which needs a Context.
        this.context = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View frameLayout = inflater.inflate(R.layout.activity_web_community_view, container, false);
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        webView = view.findViewById(R.id.web_view);
        loadingView = view.findViewById(R.id.web_loading_view);
        errorView = view.findViewById(R.id.web_loading_error_view);
        // The loading and error views start hidden.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The clients and the "community" JavaScript interface are attached before loadUrl, so the
        // first page load already has its handlers and can call KankanJsInterface.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setQxWebClient(jsClient);
        KankanJsInterface jsInterface = new KankanJsInterface();
        webView.addJsInterface(jsInterface, "community");

        loadUrl();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Finishes a reload that onActivityResult deferred because no view existed when the login
        // result arrived.
        if (needReload) {
            needReload = false;
            loadUrl();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1000: 登录返回, 5000: 文件选择返回
        if (1000 == requestCode) {
            // Either RESULT_OK or 1002 reloads now, or marks a reload for the next onStart.
            if (Activity.RESULT_OK == resultCode || 1002 == resultCode) {
                // loadUrl uses webView, so it runs only while the view exists.
                if (getView() != null) {
                    loadUrl();
                } else {
                    needReload = true;
                }
            }
        } else if (5000 == requestCode) {

            // If both callbacks are set, the array form takes the result; the single form gets
            // intent.getData() only on RESULT_OK and null otherwise, and is then cleared.
            if (fileCallback != null || fileCallbacks != null) {
                Uri result = null;
                if (intent != null && Activity.RESULT_OK == resultCode) {
                    result = intent.getData();
                }
                if (fileCallbacks != null) {
                    handleFileResult(requestCode, resultCode, intent);
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        // Returns early for any other request code, or when no array callback is pending.
        if (requestCode != 5000 || fileCallbacks == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled result, or one with no intent, passes null to the callback.
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = null;
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData, and a data string, when present,
                // replaces that array. Example: two clip items and no data string give a
                // two-element array, while one data string gives a one-element array whatever the
                // clip items hold.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Cleared right after use so that a later result is not routed to an old callback.
        fileCallbacks.onReceiveValue(results);
        fileCallbacks = null;
    }

    /**
     * Runs from onViewCreated and after a login, so webView must already exist.
     * params persists between calls and its keys are overwritten each time; "_channel" is always
     * "manga".
     */
    private void loadUrl() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("web_view_url", null);
            // With no attached activity nothing is loaded, though url is still updated.
            if (getActivity() != null) {
                if (UserSession.isLoggedIn()) {
                    // Fills an empty access_token query value, so "...?access_token=&page=1"
                    // becomes "...?access_token=abc&page=1" for token abc. An address without that
                    // exact text is left unchanged, and the token is also sent as a header.
                    url = url.replace("access_token=&", "access_token=" + UserSession.getInstance().accessToken + "&");
                    params.put("access_token", UserSession.getInstance().accessToken);
                }
                params.put("_channel", "manga");
                webView.loadUrlWithHeaders(url, params);
            }
        }
    }

    /**
     * Page scripts call these methods under the name "community"; the WebView runs
     * JavascriptInterface methods on a background thread, not the UI thread.
     */
    public class KankanJsInterface {

        @JavascriptInterface
        public void _showPictures(String jsonString) {
            if (getContext() != null) {
                // The JSON is parsed into PicturesJson with fastjson and passed to PhotoActivity
                // under "PHOTO_KEY".
                PicturesJson json = JSON.parseObject(jsonString, PicturesJson.class);
                Intent intent = new Intent(getContext(), PhotoActivity.class);
                intent.putExtra("PHOTO_KEY", json);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void _pushToUserCenter(int type){

        }

        @JavascriptInterface
        public void _communityCreatePost(int tagId) {
            if (getContext() != null) {
                // Opens a new post using the current session's user id and the page-supplied tag
                // id, both converted to strings.
                AppRouter.INSTANCE.openNewPost(getContext(), String.valueOf(UserSession.getInstance().userId), String.valueOf(tagId));
            }
        }

        @JavascriptInterface
        public void _showShareButton(String jsonString, String url, String title, String content) {
        }
    }

    /**
     * 回复（评论）弹框
     *
     * @param hint          评论输入框的文字提示
     * @param submitName    评论按钮名字
     * @param isShowEmotion boolean - 是否显示表情
     */
    private void showCommentDialog(String hint, String submitName, boolean isShowEmotion) {
        Fragment fragment;
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Any existing dialog with the same tag is removed in the same transaction, so only
            // one comment box is shown at a time.
            if ((fragment = fragmentManager.findFragmentByTag(CommentDialog.TAG)) != null) {
                transaction.remove(fragment);
            }
            Bundle args = new Bundle(3);
            args.putString("COMMENT_INPUT_HINT", hint);
            args.putString("COMMENT_BTN_HINT", submitName);
            args.putBoolean("COMMENT_SHOW_EMO", isShowEmotion);

            CommentDialog commentDialog = new CommentDialog();
            commentDialog.setCancelable(true);
            commentDialog.setCommentListener(commentListener);
            commentDialog.setArguments(args);
            // show(transaction, tag) adds the dialog and commits the transaction, including the
            // removal above.
            commentDialog.show(transaction, CommentDialog.TAG);
        }
    }

    private CommentDialog.OnCommentSubmitListener commentListener = new CommentDialog.OnCommentSubmitListener() {
        @Override
        public void onCommentSubmit(String s) {
            // Sends the submitted comment text back to the page through QxWebView.submitResult.
            webView.submitResult(s);
        }
    };
}
