package com.bravovio.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.DeviceParams;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import api.RequestCodes;
import app.config.ApiDomain;
import app.storage.DeflateUtils;
import app.auth.AppConfig;
import image.loader.ImageTaskManager;
import app.router.RouterFacade;

import com.google.common.collect.EvictingQueue;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every child is laid out over the full area of this group, so ad views added after the WebView
 * are drawn on top of it.
 */
@SuppressLint("DefaultLocale")
public class QxWebView extends ViewGroup {
	private static final String LOG_TAG = AdLog.tagFor(QxWebView.class);

	/**
	 * The single WebView; destroyWebView sets it to null, which is why posted tasks check it
	 * before loading callback URLs.
	 */
	private WebView webView;
	/**
	 * Outer clients supplied by the host. The delegating clients read these fields on every event,
	 * so they can be replaced at any time, and a null field means the default WebView behaviour.
	 */
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;
	/**
	 * Read from a styled attribute with a default of true, before configureWebView runs, because
	 * it decides which Chrome client that method installs.
	 */
	private boolean useFullChromeClient;

	/**
	 * Receives bridge requests and page events for the app. Every use is null-checked, so anything
	 * that arrives before setQxWebClient is dropped.
	 */
	private QxWebClient qxWebClient;

	/**
	 * Holds at most the 50 newest entries, and EvictingQueue drops the oldest on each add past
	 * that. Entries are only added while uploadPending is set.
	 */
	private EvictingQueue<RequestAction> requestLog = EvictingQueue.create(50);

	/**
	 * Size from the most recent onMeasure; used for layout and returned to the page as "width" and
	 * "height", and 0 before the first measure.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Set by the page through _addWebviewRequestLog; while set, page events are logged, and
	 * closeWindow uploads the log and clears it.
	 */
	private boolean uploadPending;
	/**
	 * Set once the page calls _getTodayUseTime; from then on onPause and onResume call page hooks.
	 * Nothing in this class clears it.
	 */
	private boolean pageLoadFlag = false;

	/**
	 * Set by onReceivedError and cleared by loadUrl, loadUrlWithHeaders and reloadPage; while it
	 * is true, progress and titles are not passed to qxWebClient.
	 */
	private boolean isAdShown;
	/**
	 * Key and JSON options for the regular ad, stored by _initAd; the JSON may carry an
	 * "orientation" value that showAdView reads.
	 */
	private String adKey;
	private String adJson;
	/**
	 * Survey ad counterparts of adKey and adJson, kept apart so both ad views can exist together.
	 */
	private String surveyAdKey;
	private String surveyAdJson;
	/**
	 * Written on the bridge thread and read when toastRunnable runs, so the toast shows whatever
	 * message was stored last.
	 */
	private String toastMessage;
	/**
	 * Page-controlled close confirmation used by goBack2; shouldOverrideUrlLoading clears the
	 * flag, so a page must set it again after each navigation.
	 */
	private boolean closeConfirmEnabled;
	private String closeConfirmTitle;
	/**
	 * Last title received while isAdShown was false; goBack2 formats it into the confirm title
	 * when the page gave none.
	 */
	private String pageTitle;
	// The page last started in the view; the bridge hands the reader's token only to the app's own pages (isAppUrl)
	private volatile String pageUrl;

	/**
	 * Ad views created by showAdView and showSurveyAdView; null when none is attached, and closeAd
	 * or closeSurveyAd destroys and removes them.
	 */
	private InterstitialAdView adView;
	private InterstitialAdView surveyAdView;

	// Set while a back navigation is running; cleared again after a short delay
	private boolean adLoadPending;
	/**
	 * Posted 200 ms after goBack2 starts a history step; until it runs, further back presses skip
	 * the history step and fall through to the close branches.
	 */
	private Runnable resetLoadPendingRunnable = new Runnable() {

		@Override
		public void run() {
			adLoadPending = false;
		}

	};

	/**
	 * Receives every event from both ad views in addition to the view's own handling.
	 */
	private AdListener adListener;

	/**
	 * Makes each pop report its result once: showAd clears it on a successful show, and the first
	 * state change sets it again.
	 */
	private boolean adFinished;
	/**
	 * Copied into the result JSON as is_clicked; cleared by showAd and set by the click callback.
	 */
	private boolean adClicked;
	/**
	 * True from a successful showIfReady until closeAd; while true, goBack2 destroys the ad
	 * instead of navigating.
	 */
	private boolean adShown;
	/**
	 * Id the page passed with its last login, keyboard, ad or ad-pop call; -1 until then. All
	 * these features share it, so the newest call's id answers any of them.
	 */
	private int callbackId = -1;
	private boolean surveyAdFinished;
	private boolean surveyAdClicked;
	private boolean surveyAdShown;
	/**
	 * Separate id for the survey ad calls, also -1 until the page sends one.
	 */
	private int surveyCallbackId = -1;

	/**
	 * Answers the page at once when a token is available for the current page, otherwise asks
	 * qxWebClient to start a login with REQUEST_LOGIN whose outcome comes back through
	 * handleActivityResult. For example, id 7, token abc and name Ann Lee give "javascript:
	 * callbackLoginCompletedResult(7, 'abc', 'Ann%20Lee');", since Uri.encode turns the space into
	 * %20.
	 */
	private Runnable loginRunnable = new Runnable() {
		public void run() {
			if (webView == null) {
				return;
			}
			String token = "";
			// The token is only read when pageUrl is one of the app's own pages; any other page
			// gets the empty string and so takes the login path.
			if (qxWebClient != null && isAppUrl(pageUrl)) {
				token = qxWebClient.getToken();
			}
			if (!TextUtils.isEmpty(token)) {
				String userName = "";
				if (qxWebClient != null) {
					userName = qxWebClient.getUserName();
				}
				String format = "javascript: callbackLoginCompletedResult(%d, \'%s\', \'%s\');";
				String url = String.format(format, callbackId, token, Uri.encode(userName));
				webView.loadUrl(url);
			} else {
				if (qxWebClient != null) {
					qxWebClient.requestLogin(REQUEST_LOGIN);
				}
			}
		}
	};

	/**
	 * Title changes are posted here so qxWebClient is called on the main thread, not on the bridge
	 * thread.
	 */
	private Runnable hideTitleRunnable = new Runnable() {
		public void run() {
			if (qxWebClient != null) {
				qxWebClient.hideTitle();
			}
		}
	};

	private Runnable showTitleRunnable = new Runnable() {
		public void run() {
			if (qxWebClient != null) {
				qxWebClient.showTitle();
			}
		}
	};

	/**
	 * Casts the context to Activity, so the view must be created with an Activity context. It sets
	 * FLAG_FULLSCREEN through the window attributes and adds FLAG_LAYOUT_NO_LIMITS, and
	 * exitFullScreenRunnable clears both.
	 */
	private Runnable fullScreenRunnable = new Runnable() {
		public void run() {
      if (getContext() == null) {
        return;
      }
			WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			((Activity) getContext()).getWindow().setAttributes(attrs);
			((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	};

	private Runnable exitFullScreenRunnable = new Runnable() {
		public void run() {
      if (getContext() == null) {
        return;
      }
			WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) getContext()).getWindow().setAttributes(attrs);
			((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	};

	/**
	 * Orientation requests from the page, applied on the main thread to the hosting Activity.
	 */
	private Runnable portraitRunnable = new Runnable() {
		public void run() {
      if (getContext() == null) {
        return;
      }
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	};

	private Runnable landscapeRunnable = new Runnable() {
		public void run() {
      if (getContext() == null) {
        return;
      }
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};

	/**
	 * These tasks wrap the ad methods so they run on the main thread, where views can be added,
	 * shown and removed.
	 */
	private Runnable showAdViewRunnable = new Runnable() {
		public void run() {
			showAdView();
		}
	};

	private Runnable showSurveyAdViewRunnable = new Runnable() {
		public void run() {
			showSurveyAdView();
		}
	};

	private Runnable toastRunnable = new Runnable() {
		public void run() {
      // The message is parsed as HTML, so markup sent by the page is rendered in the toast.
      ToastUtils.showShort(Html.fromHtml(toastMessage));
		}
	};

	private Runnable showSurveyAdRunnable = new Runnable() {
		public void run() {
			showSurveyAd();
		}
	};

	private Runnable showAdRunnable = new Runnable() {
		public void run() {
			showAd();
		}
	};

	private Runnable closeSurveyAdRunnable = new Runnable() {
		public void run() {
			closeSurveyAd();
		}
	};

	private Runnable closeAdRunnable = new Runnable() {
		public void run() {
			closeAd();
		}
	};

	/**
	 * Static, so shared by every instance in the process: keys whose AdCacheManager.init has
	 * already run. It is created lazily and only touched from main-thread ad setup.
	 */
	private static HashSet<String> loadedAdKeys;

	private Handler mainHandler;

  /**
   * Single-Uri callback stored by the openFileChooser overloads; handleActivityResult gives it the
   * chosen Uri.
   */
  private ValueCallback filePathCallback;
  /**
   * Uri-array callback stored by onShowFileChooser; handleActivityResult gives it a one-element
   * array.
   */
  private ValueCallback filePathCallbackLegacy;

	/**
	 * The attribute is read before configureWebView because the choice of Chrome client depends on
	 * it; the Handler is created last and is first needed when a bridge call or ad event posts
	 * work.
	 */
	public QxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 读取属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.a);
		useFullChromeClient = a.getBoolean(R.styleable.a_b, true);
		a.recycle();

		configureWebView(context);

		// 初始化handler
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Static and not tied to an instance: flushes the store, then removes persistent and session
	 * cookies. The null arguments mean no completion callback is wanted.
	 */
	public static void clearCookies() {
		final CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.flush();
    cookieManager.removeAllCookies(null);
    cookieManager.removeSessionCookies(null);
	}

	/**
	 * Creates the WebView as the first child at full size, turns on JavaScript, DOM storage,
	 * database and file access, and installs the bridge and delegating clients once; later host
	 * clients are reached through the fields.
	 */
	private void configureWebView(final Context context) {
		webView = new WebView(context);
		addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		webView.setDrawingCacheEnabled(true);
		// Calls this class's override, so the hardware layer is set on the WebView, not on the
		// group.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.addJavascriptInterface(new KankanJsInterface(), "kankan");
		webView.setWebViewClient(new DelegatingWebViewClient());
		webView.setWebChromeClient(useFullChromeClient ? new FullscreenChromeClient() : new DelegatingChromeClient());
	}

	private class KankanJsInterface {
		@JavascriptInterface
		public String _getPackageInfo(String pkgName) {
			// Returns synchronously to the page a JSON object for one package, built by
			// buildPackageInfoJson.
			return buildPackageInfoJson(getContext().getPackageManager(), pkgName);
		}

		@JavascriptInterface
		public String _getPackageInfos(String packagesJson) {
			// Takes a JSON array of package names and returns a JSON array text with one object
			// per non-empty name; optString yields "" for non-string entries, so those are skipped
			// too. For example ["a.b",""] gives "[{...a.b...}]" with no stray comma, and malformed
			// input gives "[]".
			try {
				PackageManager pm = getContext().getPackageManager();
				JSONArray array = new JSONArray(packagesJson);
				StringBuilder sb = new StringBuilder();
				sb.append('[');
				boolean first = true;
				for (int i = 0, size = array.length(); i < size; ++i) {
					String packageName = array.optString(i);
					if (!TextUtils.isEmpty(packageName)) {
						// The comma goes before every entry except the first one written, so
						// skipped names never leave an empty slot.
						if (first) {
							first = false;
						} else {
							sb.append(',');
						}
						sb.append(buildPackageInfoJson(pm, packageName));
					}
				}
				sb.append(']');
				return sb.toString();
			} catch (JSONException e) {
			}
			return "[]";
		}

		@JavascriptInterface
		public void _getProductsInfoByIds(final String[] ids, final int callbackId) {
			// The lookup is asynchronous; the page's callbackId goes to qxWebClient unchanged, and
			// the client must answer it.
			if (qxWebClient != null) {
				qxWebClient.requestProductsInfo(callbackId, ids);
			}
		}

		@JavascriptInterface
		public void _getCompletedStatus(int status, String message) {
      // A fresh task per call keeps each status and message with its own call, so two quick calls
      // cannot overwrite each other before the main thread runs them.
      CompletionRunnable completed = new CompletionRunnable();
      completed.setValues(status, message);
			runOnHandler(completed);
		}

		@JavascriptInterface
		public void _addShortcut(final String productId, final String iconUrl, final String storyUrl) {
			// Adds nothing when a shortcut for productId exists. Otherwise the icon loads
			// asynchronously and the shortcut gets a custom-scheme URL with the story URL
			// URI-encoded as its action parameter.
			if (!LoginPromptItem.hasShortcut(getContext(), productId)) {
				ImageTaskManager.loadBitmapAsync(iconUrl, new ImageTaskManager.LoadListener() {

					@Override
					public void onLoaded(String url, Bitmap bitmap) {
						LoginPromptItem.addShortcut(getContext(), productId, bitmap, String
								.format("truecolor-kankan://view?action=%s", Uri.encode(storyUrl)));
					}
				});
			}
		}

		@JavascriptInterface
    public void _setCollection(final int status, final int isOrdered, final String productName,
                               final String productUrl, final String cover, final int newItems) {
      if (qxWebClient != null) {
        // Collection details pass straight to qxWebClient on the bridge thread.
        qxWebClient.setCollection(status, isOrdered, productName, productUrl, cover, newItems);
      }
    }

		@JavascriptInterface
		public void _addShortcutIntent(final String productId, final String iconUrl, final String storyIntent) {
			// Same flow as _addShortcut, with the encoded value sent as the intent parameter
			// instead of action.
			if (!LoginPromptItem.hasShortcut(getContext(), productId)) {
				ImageTaskManager.loadBitmapAsync(iconUrl, new ImageTaskManager.LoadListener() {

					@Override
					public void onLoaded(String url, Bitmap bitmap) {
						LoginPromptItem.addShortcut(getContext(), productId, bitmap, String
								.format("truecolor-kankan://view?intent=%s", Uri.encode(storyIntent)));
					}
				});
			}
		}

		@JavascriptInterface
		public void _setHistory(final int historyId, final int mode, final String name,
								final String url, final String cover, final String release,
								final int progress) {
			if (qxWebClient != null) {
				// History details pass straight to qxWebClient on the bridge thread.
				qxWebClient.setHistory(historyId, mode, name, url, cover, release, progress);
			}
		}

		@JavascriptInterface
		public void _setWebviewProperty(final String name, final String value) {
			// For showTitle, the value "true" posts hideTitleRunnable and any other value posts
			// showTitleRunnable. Orientation values other than portrait and landscape are ignored.
			if ("showTitle".equals(name)) {
				if ("true".equals(value)) {
					runOnHandler(hideTitleRunnable);
				} else {
					runOnHandler(showTitleRunnable);
				}
			} else if ("fullScreen".equals(name)) {
				if ("true".equals(value)) {
					runOnHandler(fullScreenRunnable);
				} else {
					runOnHandler(exitFullScreenRunnable);
				}
			} else if ("orientation".equals(name)) {
				if ("portrait".equals(value)) {
					runOnHandler(portraitRunnable);
				} else if ("landscape".equals(value)) {
					runOnHandler(landscapeRunnable);
				}
			} else if ("closeConfirm".equals(name)) {
				// Stored directly from the bridge thread; Boolean.parseBoolean gives true only for
				// "true" in any case, and false for null.
				closeConfirmEnabled = Boolean.parseBoolean(value);
			} else if ("closeConfirmMessage".equals(name)) {
				closeConfirmTitle = value;
			}
		}

		@JavascriptInterface
		public String _getWebviewProperty(String name) {
			// Answers synchronously as strings: size comes from the last measure, so "0" before
			// layout, and dpi is the display density, such as "2.0". Unknown names get "".
			if ("width".equals(name)) {
				return String.valueOf(viewWidth);
			}
			if ("height".equals(name)) {
				return String.valueOf(viewHeight);
			}
			if ("dpi".equals(name)) {
				return String.valueOf(getResources().getDisplayMetrics().density);
			}
			if ("token".equals(name)) {
				// Same rule as the login path: pages outside isAppUrl get an empty token.
				if (qxWebClient != null && isAppUrl(pageUrl)) {
					return qxWebClient.getToken();
				} else {
					return "";
				}
			}
			if("version".equals(name)){
				return AppConfig.appVersion;
			}
			return "";
		}

		@JavascriptInterface
		public void _jumpToAppStoreForPraise(int callbackId) {
			AdLog.logDebug(LOG_TAG, "_jumpToAppStoreForPraise callbackId = " + callbackId);
			// The callbackId goes to qxWebClient, which is expected to answer the page.
			if (qxWebClient != null) {
				qxWebClient.jumpToAppStore(callbackId);
			}
		}

		@JavascriptInterface
		public void _initSurveyAd(int callbackId, String mSurveyAdKey, String mSurveyAdJson) {
			AdLog.logDebug(LOG_TAG, "_initSurveyAd: mSurveyAdKey = " + mSurveyAdKey);
			QxWebView.this.surveyCallbackId = callbackId;
			QxWebView.this.surveyAdKey = mSurveyAdKey;
			QxWebView.this.surveyAdJson = mSurveyAdJson;
			runOnHandler(showSurveyAdViewRunnable);
		}

		@JavascriptInterface
		public void _popSurveyAd(int callbackId) {
			AdLog.logDebug(LOG_TAG, "_popSurveyAd: ");
			QxWebView.this.surveyCallbackId = callbackId;
			runOnHandler(showSurveyAdRunnable);
		}

		@JavascriptInterface
		public void _initAd(int callbackId, String adKey, String adJson) {
			QxWebView.this.callbackId = callbackId;
			QxWebView.this.adKey = adKey;
			QxWebView.this.adJson = adJson;
			runOnHandler(showAdViewRunnable);
		}

		@JavascriptInterface
		public void _popAd(int callbackId) {
			QxWebView.this.callbackId = callbackId;
			runOnHandler(showAdRunnable);
		}

		@JavascriptInterface
		public void _popupLoginView(int callbackId) {
			QxWebView.this.callbackId = callbackId;
			runOnHandler(loginRunnable);
		}

		@JavascriptInterface
		public void _showToast(String message) {
			// Only the message field is set here; toastRunnable reads it when the main thread gets
			// to it.
			toastMessage = message;
			runOnHandler(toastRunnable);
		}

		@JavascriptInterface
		public void _closeWindow() {
			closeWindow();
		}

		@JavascriptInterface
		public void _shareContent(String title) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, title);
			sendIntent.setType("text/plain");
			getContext().startActivity(
					Intent.createChooser(sendIntent, QxWebView.this.getResources().getText(R.string.d)));
		}

		@JavascriptInterface
		public void _showRightNavBtn(String icon, String action) {
			if (qxWebClient != null) {
				qxWebClient.showRightNavBtn(icon, action);
			}
		}

		@JavascriptInterface
		public void _startStatisticsDuration(String name, String detail) {
			if (qxWebClient != null) {
				qxWebClient.startStatisticsDuration(name, detail);
			}
		}

		@JavascriptInterface
		public void _getTodayUseTime(final int callbackId) {
			pageLoadFlag = true;
			runOnHandler(new Runnable() {

				public void run() {
					if (webView == null) {
						return;
					}
					int todayUseTime = 0;
					if (qxWebClient != null) {
						todayUseTime = qxWebClient.getTodayUseTime();
					}
					String url = String.format("javascript: callbackGetTodayUseTimeResult(%d, %d);", callbackId, todayUseTime);
					AdLog.logDebug(LOG_TAG, "callbackId: " + callbackId + " | todayUseTime: " + todayUseTime);
					AdLog.logDebug(LOG_TAG, "url: " + url);
					webView.loadUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void _unlockStatus(boolean unlocked) {
			if (qxWebClient != null) {
				qxWebClient.setUnlocked(unlocked);
        qxWebClient.onWindowClosed();
			}
		}

		@JavascriptInterface
		public void _weixinPay(String wx_appid, String wx_partnerid, String wx_prepayid, String wx_package, String noncestr, String timestamp,
							   String wxSign) {
			AdLog.logDebug(LOG_TAG, "_weixinPay: appid = " + wx_appid + " | partnerid = " + wx_partnerid + " | _package = " + wx_package + " | noncestr = " + noncestr + " | timestamp = " + timestamp + " | wxSign = " + wxSign);
			if (qxWebClient != null) {
				qxWebClient.weixinPay(wx_appid, wx_partnerid, wx_prepayid, wx_package, noncestr, timestamp, wxSign);
			}
		}

		@JavascriptInterface
		public void _popupKeyboard(int callbackId, String type, String value, boolean showTopBar) {
			QxWebView.this.callbackId = callbackId;
			if (qxWebClient != null) {
				qxWebClient.popupKeyboard(type, value, showTopBar);
			}
		}

		@JavascriptInterface
		public void _shareToFacebook(String title, String desc, String link, String imgUrl) {
			if (qxWebClient != null) {
				qxWebClient.shareToFacebook(title, desc, link, imgUrl);
			}
		}

		@JavascriptInterface
		public void _addWebviewRequestLog() {
			uploadPending = true;
		}
	}

	/**
	 * Tasks run on the main looper in the order they were posted, which the ad code relies on when
	 * it posts a close before a result.
	 */
	private void runOnHandler(Runnable task) {
		mainHandler.post(task);
	}

  /**
   * Carries one completion status and message from the bridge thread to qxWebClient.onCompleted on
   * the main thread.
   */
  private class CompletionRunnable implements Runnable {
    private int status;
    private String message;

    private void setValues(final int status, final String message) {
      this.status = status;
      this.message = message;
    }

    public void run() {
      if (qxWebClient != null) {
        qxWebClient.onCompleted(status, message);
      }
    }
  };

	/**
	 * The only WebViewClient installed on the WebView. Most methods forward to the host's client
	 * or fall back to the default; the page and error events first update this view's state.
	 */
	private class DelegatingWebViewClient extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (QxWebView.this.webViewClient != null) {
				QxWebView.this.webViewClient.doUpdateVisitedHistory(view, url, isReload);
			} else {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			if (webViewClient != null) {
				webViewClient.onFormResubmission(view, dontResend, resend);
			} else {
				super.onFormResubmission(view, dontResend, resend);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (webViewClient != null) {
				webViewClient.onLoadResource(view, url);
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The log stores the URL without the device parameters and the fragment.
			if (uploadPending) {
				requestLog.add(new RequestAction(stripQueryParams(url), "onPageFinished", System.currentTimeMillis()));
			}
			if (webViewClient != null) {
				webViewClient.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updated before anything else so token checks made by the new page compare against
			// its URL; progress is reset to 0 for the client.
			pageUrl = url;
			if (uploadPending) {
				requestLog.add(new RequestAction(stripQueryParams(url), "onPageStarted", System.currentTimeMillis()));
			}
			if (qxWebClient != null) {
				qxWebClient.onPageStart();
				qxWebClient.onProgress(0);
			}
			if (webViewClient != null) {
				webViewClient.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
			if (webViewClient != null) {
				webViewClient.onReceivedClientCertRequest(view, request);
			} else {
				super.onReceivedClientCertRequest(view, request);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (uploadPending) {
				requestLog.add(new RequestAction(stripQueryParams(failingUrl),
						"onReceivedError errorCode = " + errorCode + " description = " + description,
						System.currentTimeMillis()));
			}
			// Flags the view so later progress and title events are not passed to qxWebClient
			// until the next loadUrl or reloadPage.
			isAdShown = true;
			if (qxWebClient != null) {
				qxWebClient.onLoadError();
			}
			if (webViewClient != null) {
				webViewClient.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			if (webViewClient != null) {
				webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			if (webViewClient != null) {
				webViewClient.onReceivedLoginRequest(view, realm, account, args);
			} else {
				super.onReceivedLoginRequest(view, realm, account, args);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// With a host client installed, that client decides. Otherwise qxWebClient may handle
			// it by returning true; if not, a dialog is shown, every choice in it and a dismissal
			// cancel the handler, and the R.string.a choice also goes back when history allows.
			if (webViewClient != null) {
				webViewClient.onReceivedSslError(view, handler, error);
			} else {
				if (qxWebClient == null || !qxWebClient.handleSslError(handler)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
					alert.setTitle(R.string.f);
					alert.setPositiveButton(R.string.b, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							handler.cancel();
						}
					});
					alert.setNegativeButton(R.string.a, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							handler.cancel();
							if (webView.canGoBack()) {
								webView.goBack();
							}
						}
					});
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							handler.cancel();
						}
					});
					alert.show();
				}
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (webViewClient != null) {
				webViewClient.onScaleChanged(view, oldScale, newScale);
			} else {
				super.onScaleChanged(view, oldScale, newScale);
			}
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (webViewClient != null) {
				webViewClient.onUnhandledKeyEvent(view, event);
			} else {
				super.onUnhandledKeyEvent(view, event);
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (webViewClient != null) {
				return webViewClient.shouldInterceptRequest(view, url);
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			if (webViewClient != null) {
				return webViewClient.shouldOverrideKeyEvent(view, event);
			}
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Runs for every link the page follows. Audio or stream URLs are opened by
			// AudioFavoriteDao and consumed; the host client may consume others; returning false
			// lets the WebView load the URL itself, without the device parameters loadUrl would
			// add.
			closeConfirmEnabled = false;
			if (AudioFavoriteDao.isAudioUrl(url) || AudioFavoriteDao.isStreamUrl(url)) {
				AudioFavoriteDao.openUrl(getContext(), url);
				return true;
			}
			if (webViewClient != null && webViewClient.shouldOverrideUrlLoading(view, url)) {
				return true;
			}
			super.shouldOverrideUrlLoading(view, url);
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			if (webViewClient != null) {
				return webViewClient.shouldInterceptRequest(view, request);
			}
			return super.shouldInterceptRequest(view, request);
		}
	}

	/**
	 * Forwards Chrome events to the host's client or the default, adding progress and title
	 * bookkeeping and handling file choosing itself.
	 */
	private class DelegatingChromeClient extends WebChromeClient {

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (webChromeClient != null) {
				return webChromeClient.getDefaultVideoPoster();
			}
			return super.getDefaultVideoPoster();
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (webChromeClient != null) {
				return webChromeClient.getVideoLoadingProgressView();
			}
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void getVisitedHistory(ValueCallback callback) {
			if (webChromeClient != null) {
				webChromeClient.getVisitedHistory(callback);
			} else {
				super.getVisitedHistory(callback);
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			if (webChromeClient != null) {
				webChromeClient.onCloseWindow(window);
			} else {
				super.onCloseWindow(window);
			}
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (webChromeClient != null) {
				webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
			} else {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			if (webChromeClient != null) {
				return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			if (webChromeClient != null) {
				webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
						totalUsedQuota, quotaUpdater);
			} else {
				super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			if (webChromeClient != null) {
				webChromeClient.onGeolocationPermissionsHidePrompt();
			} else {
				super.onGeolocationPermissionsHidePrompt();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (webChromeClient != null) {
				return webChromeClient.onJsAlert(view, url, message, result);
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			if (webChromeClient != null) {
				return webChromeClient.onJsBeforeUnload(view, url, message, result);
			}
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			if (webChromeClient != null) {
				return webChromeClient.onJsConfirm(view, url, message, result);
			}
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (webChromeClient != null) {
				return webChromeClient.onJsPrompt(view, url, message, defaultValue, result);
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsTimeout() {
			if (webChromeClient != null) {
				return webChromeClient.onJsTimeout();
			}
			return super.onJsTimeout();
		}

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			if (webChromeClient != null) {
				webChromeClient.onPermissionRequest(request);
			} else {
				super.onPermissionRequest(request);
			}
		}

		@Override
		public void onPermissionRequestCanceled(PermissionRequest request) {
			if (webChromeClient != null) {
				webChromeClient.onPermissionRequestCanceled(request);
			} else {
				super.onPermissionRequestCanceled(request);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values of 100 and above become onPageLoaded and lower ones onProgress; the host
			// client still gets every value while isAdShown suppresses the qxWebClient calls.
			if (qxWebClient != null && !isAdShown) {
				if (newProgress >= 100) {
					qxWebClient.onPageLoaded();
				} else {
					qxWebClient.onProgress(newProgress);
				}
			}
			if (webChromeClient != null) {
				webChromeClient.onProgressChanged(view, newProgress);
			} else {
				super.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			if (webChromeClient != null) {
				webChromeClient.onReceivedIcon(view, icon);
			} else {
				super.onReceivedIcon(view, icon);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Titles are kept and reported only while isAdShown is false; the host client gets
			// them either way.
			if (!isAdShown) {
				pageTitle = title;
				if (qxWebClient != null) {
					qxWebClient.onTitleReceived(title);
				}
			}
			if (webChromeClient != null) {
				webChromeClient.onReceivedTitle(view, title);
			} else {
				super.onReceivedTitle(view, title);
			}
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			if (webChromeClient != null) {
				webChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
			} else {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
		}

		@Override
		public void onRequestFocus(WebView view) {
			if (webChromeClient != null) {
				webChromeClient.onRequestFocus(view);
			} else {
				super.onRequestFocus(view);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (webChromeClient != null) {
				webChromeClient.onShowCustomView(view, callback);
			} else {
				super.onShowCustomView(view, callback);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
      invokeFileChooser(null, filePathCallback);
      return true;
		}

    /**
     * Not overrides: these overloads are found by name on older WebView versions. All of them end
     * in the three-argument form, which ignores the accept type and capture hints.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
      openFileChooser(uploadMsg, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
      openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
      invokeFileChooser(uploadMsg, null);
    }

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			if (webChromeClient != null) {
				return webChromeClient.onConsoleMessage(consoleMessage);
			}
			return super.onConsoleMessage(consoleMessage);
		}

	}

	/**
	 * Chosen when the styled attribute is true; adds forwarding of onHideCustomView and of the
	 * orientation form of onShowCustomView.
	 */
	private class FullscreenChromeClient extends DelegatingChromeClient {

		@Override
		public void onHideCustomView() {
			if (webChromeClient != null) {
				webChromeClient.onHideCustomView();
			} else {
				super.onHideCustomView();
			}
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
									 final WebChromeClient.CustomViewCallback callback) {
			if (webChromeClient != null) {
				webChromeClient.onShowCustomView(view, requestedOrientation, callback);
			} else {
				super.onShowCustomView(view, requestedOrientation, callback);
			}

		}
	}

	/**
	 * Any callback still waiting from an earlier request is answered with null before being
	 * replaced. The chooser asks for any openable content, titled from R.string.c, and its result
	 * comes back with REQUEST_UPLOAD through handleActivityResult.
	 */
	private void invokeFileChooser(final ValueCallback filePathCallback,
                                 final ValueCallback filePathCallbackLegacy) {
    if (this.filePathCallback != null) {
      this.filePathCallback.onReceiveValue(null);
    }
    this.filePathCallback = filePathCallback;

    if (this.filePathCallbackLegacy != null) {
      this.filePathCallbackLegacy.onReceiveValue(null);
    }
    this.filePathCallbackLegacy = filePathCallbackLegacy;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
    if (getContext() instanceof Activity) {
      String title = getContext().getString(R.string.c);
      Activity activity = (Activity) getContext();
      activity.startActivityForResult(Intent.createChooser(i, title), REQUEST_UPLOAD);
    }
  }

	private void showAdView() {
		// AdCacheManager.init runs once per key per process, tracked by the static set.
		if (loadedAdKeys == null || !loadedAdKeys.contains(adKey)) {
			AdCacheManager.init(getContext(), adKey);
			if (loadedAdKeys == null) {
				loadedAdKeys = new HashSet<String>();
			}
			loadedAdKeys.add(adKey);
		}
		// A new view is built on every call; it requires preloaded content and does not show on
		// its own, so showAd decides when to display it.
		final InterstitialAdView ad = new InterstitialAdView(getContext()).setRequirePreloaded(true).setAutoShow(false);
		ad.setAdKey(adKey);
		String adOrientation = null;
		if (adJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(adJson);
				adOrientation = jsonObject.optString("orientation");
			} catch (JSONException e) {
				// Do nothing
			}
		}
		// A "landscape" option allows only the small format and "portrait" only the large one; a
		// missing option or bad JSON leaves the ad view's defaults.
		if ("landscape".equals(adOrientation)) {
			ad.setAllowSmallFormat(true);
			ad.setAllowLargeFormat(false);
		} else if ("portrait".equals(adOrientation)) {
			ad.setAllowSmallFormat(false);
			ad.setAllowLargeFormat(true);
		}
		addView(ad);
		ad.setListener(new AdListener() {

			@Override
			public void onAdShown(int vendorType) {
				if (adListener != null) {
					adListener.onAdShown(vendorType);
				}
			}

			@Override
			public void onAdClosed(int vendorType) {
				// 广告关闭
				if (adListener != null) {
					adListener.onAdClosed(vendorType);
				}
			}

			@Override
			public void onAdClicked(String action) {
				adClicked = true;
				if (adListener != null) {
					adListener.onAdClicked(action);
				}
				// The clicked ad's action is routed inside the app after the host listener is
				// told.
				RouterFacade.route(QxWebView.this.getContext(), action);
			}

			@Override
			public void onAdReceived(int vendorType) {
				// 初使化广告回调
				if (adListener != null) {
					adListener.onAdReceived(vendorType);
				}
				// Each received ad answers the page with "javascript: callbackInitAdResult(id,
				// 1);", using the callbackId current when the task runs.
				runOnHandler(new Runnable() {
					public void run() {
						if (webView != null) {
							String format = "javascript: callbackInitAdResult(%d, 1);";
							String url = String.format(format, callbackId);
							webView.loadUrl(url);
						}
					}
				});
			}

			@Override
			public void onAdStateChanged(final int vendorType, final boolean success) {
				// 广告播放开始或结束
				if (adListener != null) {
					adListener.onAdStateChanged(vendorType, success);
				}
				// Only the first state change after a pop reports. The close is posted before the
				// result, so the ad view is removed before the page hears the outcome. Success, a
				// click and vendor key v give {"status":1,"is_clicked":1,"vendor":"v"}; failure
				// gives status 2.
				if (!adFinished) {
					// 只有第一次播放才回调
					adFinished = true;
					mainHandler.post(closeAdRunnable);
					if (webView != null) {
						runOnHandler(new Runnable() {
							public void run() {
								String params = String.format("{\"status\":%d,\"is_clicked\":%d,\"vendor\":\"%s\"}",
										success ? 1 : 2, adClicked ? 1 : 0, AdManager.getVendorKey(vendorType));
								String format = "javascript: callbackPopAdResult(%d, \'%s\');";
								String url = String.format(format, callbackId, params);
								if (webView != null) {
									webView.loadUrl(url);
								}
							}
						});
					}
				}
			}

			@Override
			public void onAdFailed(int vendorType, int errorCode) {
				// 广告加载失败
				if (adListener != null) {
					adListener.onAdFailed(vendorType, errorCode);
				}
			}
		});
		ad.show();
		adView = ad;
	}

	private void showSurveyAdView() {
		// Mirrors showAdView for the survey ad, with its own key, options, flags, id and page
		// callbacks.
		if (loadedAdKeys == null || !loadedAdKeys.contains(surveyAdKey)) {
			AdCacheManager.init(getContext(), surveyAdKey);
			if (loadedAdKeys == null) {
				loadedAdKeys = new HashSet<String>();
			}
			loadedAdKeys.add(surveyAdKey);
		}
		final InterstitialAdView surveyAd = new InterstitialAdView(getContext()).setRequirePreloaded(true).setAutoShow(false);
		surveyAd.setAdKey(surveyAdKey);
		String adOrientation = null;
		if (surveyAdJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(surveyAdJson);
				adOrientation = jsonObject.optString("orientation");
			} catch (JSONException e) {
				// Do nothing
			}
		}
		if ("landscape".equals(adOrientation)) {
			surveyAd.setAllowSmallFormat(true);
			surveyAd.setAllowLargeFormat(false);
		} else if ("portrait".equals(adOrientation)) {
			surveyAd.setAllowSmallFormat(false);
			surveyAd.setAllowLargeFormat(true);
		}
		addView(surveyAd);
		surveyAd.setListener(new AdListener() {

			@Override
			public void onAdShown(int vendorType) {
				if (adListener != null) {
					adListener.onAdShown(vendorType);
				}
			}

			@Override
			public void onAdClosed(int vendorType) {
				// 广告关闭
				if (adListener != null) {
					adListener.onAdClosed(vendorType);
				}
			}

			@Override
			public void onAdClicked(String action) {
				surveyAdClicked = true;
				if (adListener != null) {
					adListener.onAdClicked(action);
				}
				RouterFacade.route(QxWebView.this.getContext(), action);
			}

			@Override
			public void onAdReceived(int vendorType) {
				// 初使化广告回调
				if (adListener != null) {
					adListener.onAdReceived(vendorType);
				}
				runOnHandler(new Runnable() {
					public void run() {
						if (webView != null) {
							String format = "javascript: callbackInitSurveyAdResult(%d, 1);";
							String url = String.format(format, surveyCallbackId);
							webView.loadUrl(url);
						}
					}
				});
			}

			@Override
			public void onAdStateChanged(final int vendorType, final boolean success) {
				// 广告播放开始或结束
				if (adListener != null) {
					adListener.onAdStateChanged(vendorType, success);
				}
				// Same once-per-pop rule as the regular ad, using surveyAdFinished and
				// surveyCallbackId.
				if (!surveyAdFinished) {
					// 只有第一次播放才回调
					surveyAdFinished = true;
					mainHandler.post(closeSurveyAdRunnable);
					if (webView != null) {
						runOnHandler(new Runnable() {
							public void run() {
								String params = String.format("{\"status\":%d,\"is_clicked\":%d,\"vendor\":\"%s\"}",
										success ? 1 : 2, surveyAdClicked ? 1 : 0, AdManager.getVendorKey(vendorType));
								String format = "javascript: callbackPopSurveyAdResult(%d, \'%s\');";
								String url = String.format(format, surveyCallbackId, params);
								if (webView != null) {
									webView.loadUrl(url);
								}
							}
						});
					}
				}
			}

			@Override
			public void onAdFailed(int vendorType, int errorCode) {
				// 广告加载失败
				if (adListener != null) {
					adListener.onAdFailed(vendorType, errorCode);
				}
			}
		});
		surveyAd.show();
		surveyAdView = surveyAd;
	}

	/**
	 * Runs on the main thread. A ready ad is shown and its flags are reset for this pop; otherwise
	 * the ad is closed and the page hears at once, for example "javascript: callbackPopAdResult(5,
	 * '{"status":-1}');".
	 */
	private void showAd() {
		if (adView != null && adView.showIfReady()) {
			adShown = true;
			adFinished = false;
			adClicked = false;
		} else {
			adFinished = true;
			closeAd();
			String format = "javascript: callbackPopAdResult(%d, \'%s\');";
			String url = String.format(format, callbackId, "{\"status\":-1}");
			webView.loadUrl(url);
		}
	}

	private void showSurveyAd() {
		// Survey counterpart of showAd, answering through callbackPopSurveyAdResult with the
		// survey id.
		if (surveyAdView != null && surveyAdView.showIfReady()) {
			surveyAdShown = true;
			surveyAdClicked = false;
			surveyAdFinished = false;
		} else {
			surveyAdFinished = true;
			closeSurveyAd();
			String format = "javascript: callbackPopSurveyAdResult(%d, \'%s\');";
			String url = String.format(format, surveyCallbackId, "{\"status\":-1}");
			webView.loadUrl(url);
		}
	}

	/**
	 * Destroys and detaches the ad view when there is one, then clears adShown in every case.
	 */
	private void closeAd() {
		if (adView != null) {
			adView.destroyAd();
			removeView(adView);
			adView = null;
		}
		adShown = false;
	}

	private void closeSurveyAd() {
		if (surveyAdView != null) {
			surveyAdView.destroyAd();
			removeView(surveyAdView);
			surveyAdView = null;
		}
		surveyAdShown = false;
	}

	/**
	 * Common envelope for uploaded logs: current time, device details and the log type.
	 */
	private JSONObject buildLogJson(String type) throws JSONException {
		JSONObject log = new JSONObject();
		log.put("timestamp", System.currentTimeMillis());
		log.put("devices_info", DeviceParams.getDeviceJson(getContext()));
		log.put("type", type);
		return log;
	}

	/**
	 * @return 返回json数组
	 */
	private JSONArray getRecordRequest() throws JSONException {
		JSONArray array = new JSONArray();
		for (RequestAction request : requestLog) {
			JSONObject json = new JSONObject();
			json.put("url", request.getUrl());
			json.put("action", request.getAction());
			json.put("timestamp", request.getTimestamp());
			array.put(json);
		}
		return array;
	}

	private String getUploadData() {
		JSONObject json = null;
		try {
			json = buildLogJson("webview_request_log");
			JSONArray array = getRecordRequest();
			// The records go in as a JSON text string, not a nested array. If building the records
			// fails, the envelope is still sent without them; if the envelope fails, the result is
			// "".
			json.put("webview_record", array.toString());
		} catch (JSONException e) {
			// Ignore
		}
		if (json != null) {
			return json.toString();
		}
		return "";
	}

	private void uploadRequestLog() {
		// The body is the log JSON compressed by DeflateUtils, posted to the tracking URL with no
		// callbacks, so the outcome is not checked.
		HttpRequest request = HttpRequest.create(ApiDomain.TrackingApi.getTrackingUrl());
		request.setBody(DeflateUtils.compress(getUploadData()));
		WebTasks.fetchWithCallbackFlags(request, null, null, 0, null);
	}

	private void saveCookies(Context context, String url) {
		try {
			// Turns on cookie acceptance, writes the URL's existing cookie back unchanged and
			// syncs the store; any exception is ignored so loading goes on.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookie = cookieManager.getCookie(url);
			if (cookie != null) {
				cookieManager.setCookie(url, cookie);
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * An installed package gives status 1 with version name, version code and install and update
	 * times; a missing one gives, for a name n, {"package_name":"n","status":-1}.
	 */
	private static String buildPackageInfoJson(PackageManager pm, String packageName) {
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return String.format("{\"package_name\":\"%s\",\"status\":1,\"version_name\":\"%s\",\"version_code\":%d,\"first_install\":%d,\"last_update\":%d}",
						packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode,
						packageInfo.firstInstallTime, packageInfo.lastUpdateTime);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return String.format("{\"package_name\":\"%s\",\"status\":-1}", packageName);
	}

	/**
	 * Values the URL already carries win, and empty values are not added.
	 */
	private static void appendParamIfAbsent(Uri.Builder builder,
											Set<String> keys, String key, String value) {
		if (!keys.contains(key) && !TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(key, value);
		}
	}

	/**
	 * Adds a timestamp, device, app, locale and access-token query parameters that the URL lacks.
	 * For example, a URL with _v=9 keeps that value and gains the others.
	 */
	private static String appendDeviceParams(String url) {
		Uri uri = Uri.parse(url);
		Set<String> paramNames = uri.getQueryParameterNames();
		Uri.Builder builder = uri.buildUpon();
		appendParamIfAbsent(builder, paramNames, "_", Long.toString(System.currentTimeMillis()));
		appendParamIfAbsent(builder, paramNames, "_udid", AppConfig.udid);
		appendParamIfAbsent(builder, paramNames, "_channel", AppConfig.channel);
		appendParamIfAbsent(builder, paramNames, "_model", Build.MODEL);
		appendParamIfAbsent(builder, paramNames, "_brand", Build.MANUFACTURER);
		appendParamIfAbsent(builder, paramNames, "_ov", AppConfig.osVersion);
		appendParamIfAbsent(builder, paramNames, "_v", AppConfig.appVersion);
		appendParamIfAbsent(builder, paramNames, "_package", AppConfig.packageName);
		appendParamIfAbsent(builder, paramNames, "_locale", Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
		appendParamIfAbsent(builder, paramNames, "_carrier", AppConfig.carrier);
		appendParamIfAbsent(builder, paramNames, "_resolution", AppConfig.resolution);
		appendParamIfAbsent(builder, paramNames, "_aid", AppConfig.appId);
		appendParamIfAbsent(builder, paramNames, "_android_id", AppConfig.androidId);
		appendParamIfAbsent(builder, paramNames, "_token", AppConfig.accessToken);
		return builder.toString();
	}

	// Removes the device parameters added by appendDeviceParams
	private static String stripQueryParams(String url) {
		Uri uri = Uri.parse(url);
		// Opaque URIs such as "javascript:" ones have no query to rebuild and are returned as
		// given.
		if (uri.isOpaque()) {
			return url;
		}
		Set<String> paramNames = new LinkedHashSet<String>();
		paramNames.addAll(uri.getQueryParameterNames());
		Uri.Builder builder = uri.buildUpon().clearQuery().encodedFragment(null);
		paramNames.remove("_");
		paramNames.remove("_udid");
		paramNames.remove("_channel");
		paramNames.remove("_model");
		paramNames.remove("_brand");
		paramNames.remove("_ov");
		paramNames.remove("_v");
		paramNames.remove("_package");
		paramNames.remove("_locale");
		paramNames.remove("_carrier");
		paramNames.remove("_resolution");
		paramNames.remove("_aid");
		paramNames.remove("_android_id");
		paramNames.remove("_token");
		for (String name : paramNames) {
			String value = uri.getQueryParameter(name);
			builder.appendQueryParameter(name, value);
		}
		return builder.toString();
	}

	/**
	 * Built-in domains, checked before any set at runtime.
	 */
	private static final String[] defaultQxDomains = new String[]{
			"1kxun.mobi", "1kxun.com", "wedolook.com", "manga.hk", "qxmall.hk", "qxmall.tw", "showfun.mobi"
	};

	/**
	 * Static and process-wide; domains set here are checked in addition to the built-in list,
	 * never instead of it.
	 */
	private static String[] qxDomains;

	public static void setQxDomain(String[] domains) {
		qxDomains = domains;
	}

	/**
	 * True when the URL's host is, or is under, a built-in or configured domain; an empty URL or
	 * one without a host is false.
	 */
	private static boolean isQxUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		for (String domain : defaultQxDomains) {
			if (hostMatches(host, domain)) {
				return true;
			}
		}
		if (qxDomains != null) {
			for (String domain : qxDomains) {
				if (hostMatches(host, domain)) {
					return true;
				}
			}
		}
		return false;
	}

	// The app's own pages: the web layer's domains above and the hosts of the app's API and web pages
	public static boolean isAppUrl(String url) {
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		return isQxUrl(url) || (host != null && (host.equals(Uri.parse(RequestCodes.getApiBaseUrl()).getHost())
				|| host.equals(Uri.parse(RequestCodes.webBaseUrl).getHost())));
	}

	/**
	 * Matches the domain itself or a subdomain at a dot boundary: "m.a.com" matches "a.com" but
	 * "xa.com" does not. A domain written with a leading dot matches only subdomains.
	 */
	private static boolean hostMatches(String host, String domain) {
		return host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain);
	}

	/**
	 * Clears isAdShown so the new page's progress and title reach qxWebClient again, adds device
	 * parameters only for listed domains, and saves cookies before loading.
	 */
	public void loadUrl(String url) {
		isAdShown = false;
		String newUrl;
		if (isQxUrl(url)) {
			newUrl = appendDeviceParams(url);
		} else {
			newUrl = url;
		}
		saveCookies(getContext(), newUrl);
		webView.loadUrl(newUrl);
	}

	/**
	 * Same steps as loadUrl, passing the extra headers to the WebView.
	 */
	public void loadUrlWithHeaders(String url, Map<String, String> headers) {
		isAdShown = false;
		String newUrl;
		if (isQxUrl(url)) {
			newUrl = appendDeviceParams(url);
		} else {
			newUrl = url;
		}
		saveCookies(getContext(), newUrl);
		webView.loadUrl(newUrl, headers);
	}

	/**
	 * Request codes that separate this view's activity results from others in
	 * handleActivityResult.
	 */
	private static final int REQUEST_UPLOAD = 51426;
	private static final int REQUEST_LOGIN = 51425;

  /**
   * The host activity must pass its results here; returns true when the code belongs to this view.
   * A successful login answers with the token, empty when the current page is not an app page, and
   * the encoded name; any other result answers with null and null.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_LOGIN) {
      if (resultCode == Activity.RESULT_OK) {
        String token = "";
        String userName = "";
        if (qxWebClient != null && isAppUrl(pageUrl)) {
          token = qxWebClient.getToken();
        }
        if (qxWebClient != null) {
          userName = qxWebClient.getUserName();
        }
        String format = "javascript: callbackLoginCompletedResult(%d, \'%s\', \'%s\');";
        String url = String.format(format, callbackId, token, Uri.encode(userName));
        webView.loadUrl(url);
      } else {
        String format = "javascript: callbackLoginCompletedResult(%d, null, null);";
        String url = String.format(format, callbackId);
        webView.loadUrl(url);
      }
      return true;
    }
    if (requestCode == REQUEST_UPLOAD) {
      if (resultCode == Activity.RESULT_OK) {
        // A successful result without data answers neither callback, so they stay pending until
        // the next chooser request.
        if (data != null) {
          if (filePathCallback != null) {
            filePathCallback.onReceiveValue(data.getData());
            filePathCallback = null;
          } else {
            if (filePathCallbackLegacy != null) {
              Uri[] uri = null;
              try {
                // Uri.parse throws on a null data string; the catch then passes null to the
                // callback.
                uri = new Uri[] { Uri.parse(data.getDataString()) };
              } catch (Exception e) {
              }
              filePathCallbackLegacy.onReceiveValue(uri);
              filePathCallbackLegacy = null;
            }
          }
        }
      } else {
        // A cancelled chooser answers whichever callback is pending with null, so the WebView can
        // open another chooser later.
        if (filePathCallback != null) {
          filePathCallback.onReceiveValue(null);
          filePathCallback = null;
        } else if (filePathCallbackLegacy != null) {
          filePathCallbackLegacy.onReceiveValue(null);
          filePathCallbackLegacy = null;
        }
      }
      return true;
    }
    return false;
  }

	public void onPause() {
		if (webView == null) {
			return;
		}
		// The WebView is paused first; the page's callbackAppHangUp hook runs only after it has
		// called _getTodayUseTime.
		webView.onPause();
		if (pageLoadFlag) {
			webView.loadUrl("javascript: callbackAppHangUp();");
		}
	}

	public void onResume() {
		if (webView == null) {
			return;
		}
		// Resumes the WebView, then calls callbackAppActive under the same pageLoadFlag condition.
		webView.onResume();
		if (pageLoadFlag) {
			webView.loadUrl("javascript: callbackAppActive();");
		}
	}

	/**
	 * Clears isAdShown so the reloaded page's progress and title reach qxWebClient.
	 */
	public void reloadPage() {
		isAdShown = false;
		webView.reload();
	}

	public void submitResult(String result) {
		String format = "javascript: callbackSubmitResult(%d, \'%s\');";
		// Backslashes are escaped before quotes so the backslashes added for quotes are not
		// doubled; "it's" becomes it\'s and "a\b" becomes a\\b. The result must not be null, and
		// the answer uses the shared callbackId.
		String url = String.format(format, callbackId, result.replace("\\", "\\\\").replace("'", "\\'"));
		webView.loadUrl(url);
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	/**
	 * Adds another object the page can call by name; the WebView makes it visible to page script
	 * from the next page load.
	 */
	public void addJsInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void goBack() {
		goBack2(true);
	}

	/**
	 * Tries, in order: destroy a shown ad; step back in history, unless one step ran within the
	 * last 200 ms or back is false; show the close confirmation when it is enabled and a title is
	 * known, unless qxWebClient intercepts it; otherwise close the window.
	 */
	protected void goBack2(boolean back) {
		if (adShown && adView != null) {
			adView.destroyAd();
		} else if (!adLoadPending && back && webView.canGoBack()) {
			adLoadPending = true;
			mainHandler.postDelayed(resetLoadPendingRunnable, 200);
			webView.goBack();
		} else if (closeConfirmEnabled && (!TextUtils.isEmpty(closeConfirmTitle) || !TextUtils.isEmpty(pageTitle))) {
			if (qxWebClient != null && qxWebClient.interceptClose(closeConfirmTitle)) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			if (TextUtils.isEmpty(closeConfirmTitle)) {
				// With no page-given title, the dialog title is R.string.e formatted with the page
				// title.
				builder.setTitle(getContext().getString(R.string.e, pageTitle));
			} else {
				builder.setTitle(closeConfirmTitle);
			}
			builder.setPositiveButton(R.string.b, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					closeWindow();
				}
			});
			// The negative button does nothing, so the dialog just closes and the page stays.
			builder.setNegativeButton(R.string.a, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			closeWindow();
		}

	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child fills the size taken in onMeasure, starting at the top-left corner.
		webView.layout(0, 0, viewWidth, viewHeight);
		if (adView != null) {
			adView.layout(0, 0, viewWidth, viewHeight);
		}
		if (surveyAdView != null) {
			surveyAdView.layout(0, 0, viewWidth, viewHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever the mode, so an AT_MOST spec of 1080 makes the view
		// 1080 wide; children are measured to exactly that size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
		}
		webView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		if (adView != null) {
			adView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (surveyAdView != null) {
			surveyAdView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * The request log is uploaded at most once per enable, then qxWebClient is told the window
	 * closed.
	 */
	public void closeWindow() {
		if (uploadPending) {
			uploadRequestLog();
      uploadPending = false;
		}
		if (qxWebClient != null) {
			qxWebClient.onWindowClosed();
		}
	}

	/**
	 * After this the WebView field is null; posted tasks check for that, but the public methods
	 * that use the WebView directly must not be called again.
	 */
	public void destroyWebView() {
		webView.destroy();
		webView = null;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Scrollbar, layer and, below, overscroll settings apply to the inner WebView, since this
	 * group only arranges it and the ad views.
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
		webView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		webView.setLayerType(layerType, paint);
	}

	/**
	 * Throwables whose stack trace mentions a missing or unloadable WebView package are printed
	 * and swallowed; any other throwable is rethrown unchanged.
	 */
	@Override
	public void setOverScrollMode(int overScrollMode) {
		try {
			super.setOverScrollMode(overScrollMode);
		} catch (Throwable t) {
			if (t.getCause() == null) {
				t.toString();
			} else {
				t.getCause().toString();
			}
			String log = Log.getStackTraceString(t);
			if (log.contains("android.content.pm.PackageManager$NameNotFoundException") ||
					log.contains("java.lang.RuntimeException: Cannot load WebView") ||
					log.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
				t.printStackTrace();
			} else {
				throw t;
			}
		}
	}

	/**
	 * May be set at any time; every use of the client checks for null when it runs.
	 */
	public void setQxWebClient(QxWebClient qxWebClient) {
		this.qxWebClient = qxWebClient;
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
		webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
	}

	/**
	 * Stored only; DelegatingChromeClient forwards to it from the next event.
	 */
	public void setWebChromeClient(WebChromeClient webChromeClient) {
		this.webChromeClient = webChromeClient;
	}

	/**
	 * Stored only; DelegatingWebViewClient forwards to it from the next event.
	 */
	public void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	/**
	 * Walks the view tree depth-first and sets horizontal centering on every TextView it reaches.
	 */
	private static void setTextViewCenter(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				setTextViewCenter(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
}
