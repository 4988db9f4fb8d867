/*
 * Drives the personal-center tab screen. It builds a header and a fixed set of function rows, then
 * appends server-supplied rows when the my-center response arrives. onResume paints the header
 * from the cached UserSession and starts the token refresh, the point fetch and the message fetch.
 * Profile and purchase results arrive as EventBus events on the main thread, and coded network
 * answers land in handleResponse, which updates mission count, extra rows or stored messages
 * before refreshing the badge. Scan and message menu items use badge action providers. A scan
 * result made while logged out is held across the login screen with request codes 1400 and 1401.
 */
package com.sysato.comic.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.DeviceUtils;
import com.sysato.comic.R;
import app.billing2.BillingManager;
import com.sysato.comic.constants.ErrorCode2;
import permission.PermissionUtils;
import com.sysato.comic.layouts.items.PersonFunctionItemView;
import com.sysato.comic.layouts.person.BadgeActionProvider;
import com.sysato.comic.layouts.person.PersonHeadView;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.logics.AppInfo;
import com.sysato.comic.logics.api.ApiRequests;
import com.sysato.comic.models.ApiMissionToDoCount;
import com.sysato.comic.models.ApiMyCenterResult;
import app.account2.ProfileResponse;
import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.api.AppRouter;
import app.auth.AppConfig;
import app.billing.PaymentUtils;
import app.billing.PurchaseOrderRequests;
import app.comic.util2.AppDataResetter;
import app.config3.UrlConfig;
import app.home.model.ConfigResult;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.MangaMessageStore;
import app.comic.util2.UnfinishedRequestQueue;
import app.account.AccountApi;
import app.home.HomeAnnouncements;
import app.home.model.EarnCurrencyResult;
import app.settings.UserSettings;
import api.ApiUrls;
import api.RequestCodes;
import api.reading.ReadingApi;
import com.sysato.tv.phonepaysdk.PhonePaySdk;
import com.sysato.tv.phonepaysdk.callback.ScanCallback;
import com.bravovio.point.TaskCallback;
import com.bravovio.point.TaskHelper;
import app.home.model.ListResult;
import com.bravovio.web.WebResponse;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 *
 */
public class PersonActivity extends BaseTabActivity
        implements PermissionUtils.PermissionCallback {

    /**
     * Header whose reset() shows the logged-out state; avatarView and iconView are taken from it
     * in initHeadView and both use functionClickListener.
     */
    private PersonHeadView headView;
    private ImageView avatarView;
    private View iconView;

    /**
     * Receives the rows built from the my-center response and is made visible only when that
     * response has at least one item.
     */
    private LinearLayout extraFunctionContainer;

    /**
     * 阅读券
     */
    private PersonFunctionItemView readCouponItem;

    /**
     * 购买记录
     */
    private PersonFunctionItemView purchaseRecordItem;

    /**
     * 任务有礼
     */
    private PersonFunctionItemView missionItem;

    /**
     * 我的钱包
     */
    private PersonFunctionItemView rechargeItem;

    /**
     * 福利
     */
    private PersonFunctionItemView welfareItem;

    /**
     * 邀请好友
     */
    private PersonFunctionItemView invitationItem;

    /**
     * 给应用鼓励
     */
    private PersonFunctionItemView goodCommentItem;

    /**
     * 意见反馈
     */
    private PersonFunctionItemView feedbackItem;

    /**
     * Last my-center response; its items are also stored as view tags, which
     * myCenterItemClickListener reads back.
     */
    private ApiMyCenterResult myCenterResult;

    /**
     * Created only in onCreateOptionsMenu on devices with a camera; on other devices it stays
     * null.
     */
    private BadgeActionProvider scanActionProvider;

    /**
     * Set only once the options menu is created, which is why updateMessageBadge checks it for
     * null.
     */
    private BadgeActionProvider messageActionProvider;

    /**
     * 用户点击的项目
     */
    private PersonFunctionItemView clickedItem;

    /**
     * Created in onCreate; onPostEvent uses it to consume a purchase token once the order result
     * allows it.
     */
    private BillingManager billingHelper;

    /**
     * Cached from the last successful profile event and passed as extras to the settings screen
     * opened from the avatar.
     */
    private String imageUrl;
    private String nickname;

    /**
     * Scans at once only if checkCameraPermission returns true; otherwise a scan can still start
     * from onPermissionsGranted for request code 1114.
     */
    private OnClickListener scanClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkCameraPermission()) {
                startScan();
            }
        }
    };

    private OnClickListener messageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppRouter.INSTANCE.openMessage(PersonActivity.this);
        }
    };

    /**
     * The header background acts as a login button only while there is no access token; once
     * logged in, a tap on it does nothing.
     */
    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                AppRouter.INSTANCE.openLogin(PersonActivity.this, true, -1);
            }
        }
    };

    /**
     * Only Google purchase and subscription results are handled. On success, or on an error with
     * code -2002, the token stored under pay_purchase in the result's params is consumed; any
     * other status, a null bundle or an empty token leaves the purchase unconsumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(EarnCurrencyResult result) {
        if (RequestCodes.GOOGLE_PURCHASE != result.serviceCode && RequestCodes.GOOGLE_SUBSCRIPTION != result.serviceCode) {
            return;
        }
        if ("success".equals(result.status)
                || ("error".equals(result.status) && result.errorCode == -2002)) {
            Bundle bundle = result.params;
            if (bundle != null) {
                String purchase = bundle.getString("pay_purchase", null);
                if(!TextUtils.isEmpty(purchase)){
                    billingHelper.consumePurchase(purchase);
                }
            }
        }
    }

    /**
     * Dispatches on requestCode; any code not handled here is passed to the base activity.
     */
    @Override
    protected void handleResponse(WebResponse response) {
        if (ErrorCode2.REQUEST_MISSION_TODO_COUNT == response.requestCode) {
            if (null != response.data) {
                // The count is stored in the inherited missionCount, published through
                // HomeAnnouncements, and only then is the badge refreshed so it sees the new
                // value.
                missionCount = ((ApiMissionToDoCount) response.data).toDoCount;
                HomeAnnouncements.setMissionNumber(this, missionCount);
                refreshMessageCount();
            }
        } else if (ErrorCode2.REQUEST_MY_CENTER == response.requestCode) {
            if (null != response.data) {
                myCenterResult = (ApiMyCenterResult) response.data;
                if (null != myCenterResult.items && myCenterResult.items.length > 0) {
                    // Rows are appended, not replaced, so every further my-center response adds
                    // its items after those already shown; null entries are skipped.
                    extraFunctionContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < myCenterResult.items.length; i++) {
                        if (null != myCenterResult.items[i]) {
                            PersonFunctionItemView item = new PersonFunctionItemView(this);
                            item.setData(myCenterResult.items[i]);
                            // The item is kept as the view tag so the click listener can read its
                            // URL, id and click count.
                            item.setTag(myCenterResult.items[i]);
                            item.setOnClickListener(myCenterItemClickListener);
                            extraFunctionContainer.addView(item);
                        }
                    }
                }
            }
        } else if (response.requestCode == RequestCodes.INFORMATION) {
            if (null != response.data) {
                ListResult result = (ListResult) response.data;
                // A non-empty list is saved together with its description; an empty or null list
                // clears the stored messages. A null response body leaves storage as it is, but
                // the badge is refreshed in every case.
                if (null != result.data && result.data.length > 0) {
                    MangaMessageStore.saveMessages(getApplicationContext(), result.description, result.data);
                } else {
                    MangaMessageStore.clearMessages();
                }
            }
            refreshMessageCount();
        } else {
            super.handleResponse(response);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileEvent(ProfileResponse result) {
        // On success the session and header are updated from the profile; on failure the message
        // is shown at once and, two seconds later, error code -1001 leads to a logout toast,
        // clearing app data and resetting the header.
        if (result.isSuccess()) {
            ProfileResponse.ProfileData userProfile = result.data;
            onUserInfoUpdated();

            // The profile is stored in the session before the header is painted.
            UserSession.getInstance().setProfile(this, userProfile);

            String nickname = userProfile.nickname;
            String avatar = userProfile.imageUrl;
            int sex = userProfile.gender;
            int level = userProfile.level;

            // Experience is passed as 0 here and also in refreshUserInfo.
            updateHeadView(nickname, avatar, sex, userProfile.vip, userProfile.balance, userProfile.level, 0);

            imageUrl = userProfile.imageUrl;
            this.nickname = userProfile.nickname;

            showReadCouponCount(userProfile.readCoupon);
        } else {
            showToast(getApplicationContext(), result.message);
            // Posted on the shared handler, which onStop clears, so if the screen stops within
            // 2000 ms this delayed logout check never runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (-1001 == result.errorCode) {
                        showToastRes(PersonActivity.this, R.string.cmui_all_logout_success);

                        AppDataResetter.INSTANCE.clearAppData(PersonActivity.this);

                        clearUserState();
                    }
                }
            }, 2000);

        }
    }

    /**
     * Handles the avatar, the wallet icon and the fixed rows. A tap within 1000 ms of the last
     * accepted one is ignored; for example, taps at t, t+600 and t+1200 ms run only the first and
     * the third, since lastClickTime moves only on an accepted tap.
     */
    private OnClickListener functionClickListener = new OnClickListener() {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();

            if (now - lastClickTime > 1000) {
                lastClickTime = now;
                int viewId = v.getId();
                // Views are told apart by id, so every handled view needs its own distinct id.
                if (viewId == avatarView.getId()) {
                    Intent intent = new Intent();
                    intent.setClass(PersonActivity.this, PersonUserSettingActivity.class);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("nickname", nickname);
                    // Request code 1000 makes onActivityResult refresh the message count when
                    // settings returns RESULT_OK.
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (viewId == iconView.getId()) {
                    openWallet(PersonActivity.this, "source_person_mili_icon");
                } else if (viewId == missionItem.getId()) {
                    openMission();
                    ShareTrackerHub.trackMyCenter(PersonActivity.this, "point");
                } else if (viewId == readCouponItem.getId()) {
                    // Coupon, purchase record and invitation pages need a login and open the login
                    // screen otherwise; the welfare row below checks the access token directly
                    // instead of isLoggedIn.
                    if (UserSession.isLoggedIn()) {
                        AppRouter.openWebView(PersonActivity.this, ApiUrls.getMyTicketUrl());
                    } else {
                        AppRouter.INSTANCE.openLogin(PersonActivity.this, true, -1);
                    }
                } else if (viewId == purchaseRecordItem.getId()) {
                    if (UserSession.isLoggedIn()) {
                        AppRouter.openWebView(PersonActivity.this, ApiUrls.getExpensesUrl());
                    } else {
                        AppRouter.INSTANCE.openLogin(PersonActivity.this, true, -1);
                    }
                } else if (viewId == rechargeItem.getId()) {
                    openWallet(PersonActivity.this, "source_person_recharge");
                } else if (viewId == welfareItem.getId()) {
                    if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                        AppRouter.INSTANCE.openLogin(PersonActivity.this, true, -1);
                    } else {
                        AppRouter.openWebView(PersonActivity.this, ApiUrls.getWelfareUrl());
                    }
                } else if (viewId == feedbackItem.getId()) {
                    // Feedback opens a fixed page with no login check.
                    Intent intent = new Intent();
                    intent.setClass(PersonActivity.this, WebViewActivity.class);
                    intent.putExtra("web_view_url", "http://feedbacks.example/web/feedbacks/index");
                    startActivity(intent);
                } else if (viewId == goodCommentItem.getId()) {
                    GoodCommentUtils.launchAppDetail(PersonActivity.this);
                } else if (viewId == invitationItem.getId()) {
                    if (UserSession.isLoggedIn()) {
                        AppRouter.openWebView(PersonActivity.this, ApiUrls.getInvitationUrl());
                    } else {
                        AppRouter.INSTANCE.openLogin(PersonActivity.this, true, -1);
                    }
                }
            }

        }
    };

    /**
     * For server-supplied rows the click count is raised and saved even when the item has no URL;
     * only items with a URL are opened, marked read and stripped of their prompt.
     */
    private OnClickListener myCenterItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembered so that onResume can clear its prompt again after the user returns from
            // the opened page.
            clickedItem = (PersonFunctionItemView) v;
            ApiMyCenterResult.ApiMyCenterItem item = (ApiMyCenterResult.ApiMyCenterItem) v.getTag();
            String url = item.clickUrl;

            item.clickCount += 1;
            AppHelper.saveItemClickCount(PersonActivity.this, item.id, item.clickCount);

            if (null != url) {
                openUrl(url);
                AppHelper.markRead(getApplicationContext(), item.id);
                clickedItem.setPrompt(false);
            }

        }
    };

    private OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppRouter.INSTANCE.openSettings(PersonActivity.this);
        }
    };

    /**
     * The title, right-button listener and layout are set before super.onCreate, and the tab is
     * selected after it. initHeadView then uses contentView and findViewById, so the layout must
     * be in place first. Rows get listeners and icons before their titles are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleRes(R.string.person_text);
        setRightClickListener(settingsClickListener);
        setContentView(R.layout.activity_person);
        super.onCreate(savedInstanceState);
        setSelectedTab(4);

        initHeadView();

        initFunctionItems();

        setItemTitles();

        updateConfigPrompts();

        requestPaymentState();

        initBillingHelper();

        checkPendingTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Paired with launchAppDetail from the good-comment row and run on every restart of the
        // activity.
        GoodCommentUtils.checkAppDetailEnd(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing starts on every start and is stopped again in onStop.
        startRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefresh();
        // Drops every pending runnable on the shared handler, including the delayed badge refresh
        // from onResume and the delayed logout check from onUserProfileEvent.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge refresh waits 1500 ms, while refreshUserInfo below runs at once and starts the
        // message fetch, whose answer refreshes the badge again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMessageCount();
            }
        }, 1500);
        // Clears the prompt of the last tapped server row on every resume, not only the first one.
        if (null != clickedItem) {
            clickedItem.setPrompt(false);
        }
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initHeadView() {
        contentView.setFitsSystemWindows(true);
        headView = (PersonHeadView) findViewById(R.id.person_head_view);
        headView.setOnClickListener(loginClickListener);
        // Starts in the logged-out state; refreshUserInfo in onResume fills the header in when a
        // token exists.
        headView.reset();
        avatarView = headView.avatarView;
        iconView = headView.iconView;
        avatarView.setOnClickListener(functionClickListener);
        iconView.setOnClickListener(functionClickListener);
    }

    private void initFunctionItems() {
        extraFunctionContainer = (LinearLayout) findViewById(R.id.extra_function_container);

        readCouponItem = (PersonFunctionItemView) findViewById(R.id.function_item_read_coupon);
        purchaseRecordItem = (PersonFunctionItemView) findViewById(R.id.function_item_purchase_record);
        rechargeItem = (PersonFunctionItemView) findViewById(R.id.function_item_recharge);
        welfareItem = (PersonFunctionItemView) findViewById(R.id.function_item_welfare);
        feedbackItem = (PersonFunctionItemView) findViewById(R.id.function_item_feedback);
        invitationItem = (PersonFunctionItemView) findViewById(R.id.function_item_invitation_friend);
        goodCommentItem = (PersonFunctionItemView) findViewById(R.id.function_item_good_comment);
        missionItem = (PersonFunctionItemView) findViewById(R.id.function_item_mission);

        setItemClickListeners();

        setItemIcons();

        // The good-comment row shows its hint only when GoodCommentUtils reports that the dialog
        // may be shown.
        showGoodCommentHint();

    }

    private void setItemTitles() {
        readCouponItem.getNameView().setText(R.string.person_read_coupon_text);

        purchaseRecordItem.getNameView().setText(R.string.message_income_expense);

        missionItem.getNameView().setText(R.string.person_mission_text);

        rechargeItem.getNameView().setText(R.string.person_my_wallet_text);

        welfareItem.getNameView().setText(R.string.person_welfare_text);

        feedbackItem.getNameView().setText(R.string.person_feed_back_text);

        goodCommentItem.getNameView().setText(R.string.good_comment_title);

        invitationItem.getNameView().setText(R.string.invitation_friend_text);
    }

    private void setItemClickListeners() {
        readCouponItem.setOnClickListener(functionClickListener);
        purchaseRecordItem.setOnClickListener(functionClickListener);
        rechargeItem.setOnClickListener(functionClickListener);
        welfareItem.setOnClickListener(functionClickListener);
        goodCommentItem.setOnClickListener(functionClickListener);
        invitationItem.setOnClickListener(functionClickListener);
        feedbackItem.setOnClickListener(functionClickListener);
        missionItem.setOnClickListener(functionClickListener);
    }

    private void setItemIcons() {
        readCouponItem.setIcon(R.drawable.person_read_coupon, readCouponItem.getCoverView());
        purchaseRecordItem.setIcon(R.drawable.person_purchase, purchaseRecordItem.getCoverView());
        rechargeItem.setIcon(R.drawable.person_my_wallet, rechargeItem.getCoverView());
        welfareItem.setIcon(R.drawable.person_welfare, welfareItem.getCoverView());
        goodCommentItem.setIcon(R.drawable.person_good_comment, goodCommentItem.getCoverView());
        invitationItem.setIcon(R.drawable.person_invitation, invitationItem.getCoverView());
        feedbackItem.setIcon(R.drawable.person_feed_back, feedbackItem.getCoverView());
        missionItem.setIcon(R.drawable.person_mission, missionItem.getCoverView());
    }

    private void showGoodCommentHint() {
        if (GoodCommentUtils.canShowDialog()) {
            goodCommentItem.setPromptTitleText(R.string.good_comment_hint);
        }
    }

    private void updateConfigPrompts() {
        // Without a config, both the recharge prompt and the good-comment row's visibility keep
        // their layout defaults.
        ConfigResult.ConfigData config = UrlConfig.getListener();
        if (null != config) {
            rechargeItem.setPromptTitleText(config.rechargeDescribe);
            if (config.isMangaShowGood()) {
                goodCommentItem.setVisibility(View.VISIBLE);
            } else {
                goodCommentItem.setVisibility(View.GONE);
            }
        }
    }

    private void initBillingHelper() {
        // Only onPurchasesLoaded acts. A null or empty list does nothing; otherwise each purchase
        // is sent as a history order, auto-renewing ones as subscription orders and the rest as
        // one-time purchase orders.
        billingHelper = new BillingManager(new BillingManager.BillingListener() {
            @Override
            public void onServiceReady() {

            }

            @Override
            public void onPurchasesLoaded(List<Purchase> purchases, boolean isRestore) {
                if (null == purchases || purchases.isEmpty()) {
                    return;
                }

                for (Purchase purchase : purchases) {
                    if (purchase.isAutoRenewing()) {
                        PurchaseOrderRequests.sendSubsOrder(purchase, PaymentUtils.buildHistoryOrder(purchase), requestCallback);
                    } else {
                        PurchaseOrderRequests.sendPurchaseOrder(purchase, PaymentUtils.buildHistoryOrder(purchase), requestCallback);
                    }
                }
            }

            @Override
            public void onItemUnavailable() {

            }

            @Override
            public void onConsumed(String purchaseToken, int responseCode) {

            }
        });
    }

    private void checkPendingTasks() {
        // restoreQueue always runs first; the queue is processed only when it returns true and a
        // user is logged in, so queued work waits while the user is logged out.
        if (UnfinishedRequestQueue.restoreQueue()
                && UserSession.isLoggedIn()) {
            UnfinishedRequestQueue.processQueue();
        }
    }

    private void requestPaymentState() {
        ApiRequests.requestPaymentState(responseCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Devices without a camera get the menu without a scan item, so scanActionProvider stays
        // null.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            getMenuInflater().inflate(R.menu.menu_person_option, menu);
            MenuItem scanItem = menu.findItem(R.id.action_scan);
            scanActionProvider = new BadgeActionProvider(this);
            scanActionProvider.setIconResource(R.drawable.person_scan);
            scanActionProvider.setClickListener(scanClickListener);
            MenuItemCompat.setActionProvider(scanItem, scanActionProvider);
        } else {
            getMenuInflater().inflate(R.menu.menu_person_no_scan_option, menu);
        }

        // Looked up for both menu variants, so each of them must contain action_message.
        MenuItem messageItem = menu.findItem(R.id.action_message);
        messageActionProvider = new BadgeActionProvider(this);
        messageActionProvider.setIconResource(R.drawable.person_message);
        messageActionProvider.setClickListener(messageClickListener);
        MenuItemCompat.setActionProvider(messageItem, messageActionProvider);
        return true;
    }

    @Override
    protected void updateMessageBadge(int count) {
        // The base class is updated first; the menu badge follows only once the menu exists.
        super.updateMessageBadge(count);
        if (null != messageActionProvider) {
            messageActionProvider.setBadgeCount(count);
        }
    }

    /**
     * 开始扫二维码
     */
    protected void startScan() {
        // Routes the three kinds of scan result: a search key, a barcode or a URL.
        PhonePaySdk.scan(this, new ScanCallback() {
            @Override
            public void onSearchKey(String value) {
                UserSession manager = UserSession.getInstance();
                // A search key is submitted with the token and the Android ID. Without a token,
                // the key travels to the login screen as an extra and is submitted from
                // onActivityResult under request code 1400; this path does not check the network
                // after login.
                if (!TextUtils.isEmpty(manager.accessToken)) {
                    if (AppConfig.networkAvailable) {
                        PhonePaySdk.submitSearchKey(PersonActivity.this, manager.accessToken, value, DeviceUtils.getAndroidID());
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(PersonActivity.this, LoginActivity.class);
                    intent.putExtra("search_key", value);
                    startActivityForResult(intent, 1400);
                }
            }

            @Override
            public void onBarcode(String value) {
                // Barcodes check isLoggedIn, then the network, then the token. A barcode scanned
                // while logged out shows a tip and opens login with request code 1401.
                if (UserSession.isLoggedIn()) {
                    if (!AppConfig.networkAvailable) {
                        Toast.makeText(PersonActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    } else {
                        UserSession manager = UserSession.getInstance();
                        if (!TextUtils.isEmpty(manager.accessToken)) {
                            PhonePaySdk.submitBarcode(PersonActivity.this, value, manager.accessToken);
                        }
                    }
                } else {
                    handler.post(scanLoginTipRunnable);
                    Intent intent = new Intent(PersonActivity.this, LoginActivity.class);
                    intent.putExtra("barcode_key", value);
                    startActivityForResult(intent, 1401);
                }
            }

            @Override
            public void onUrl(String value) {
                // URLs are opened directly, with no login or network check.
                openUrl(value);
            }
        });
    }

    private Runnable scanLoginTipRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(PersonActivity.this, R.string.scan_login_tip, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 falls through to super.onActivityResult; both scan request codes return
        // early and never reach it.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                refreshMessageCount();
            }
        } else if (requestCode == 1400) {
            if (resultCode == Activity.RESULT_OK) {
                UserSession manager = UserSession.getInstance();
                if (!TextUtils.isEmpty(manager.accessToken)) {
                    // The key is read back from the returned Intent under the same extra name used
                    // when login was opened.
                    String searchKey = data.getStringExtra("search_key");
                    PhonePaySdk.submitSearchKey(this, manager.accessToken, searchKey, DeviceUtils.getAndroidID());
                }
            }
            return;
        } else if (requestCode == 1401) {
            if (resultCode == Activity.RESULT_OK) {
                // Unlike the search-key path, the barcode path checks the network again after
                // login.
                if (!AppConfig.networkAvailable) {
                    Toast.makeText(PersonActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                } else {
                    UserSession manager = UserSession.getInstance();
                    if (!TextUtils.isEmpty(manager.accessToken)) {
                        String barcode = data.getStringExtra("barcode_key");
                        PhonePaySdk.submitBarcode(this, barcode, manager.accessToken);
                    }
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a token, the header is painted from the cached session, the token is refreshed, points
     * are fetched, the message item for the stored id is requested and the coupon count is shown;
     * without a token the logged-out state is restored.
     */
    private void refreshUserInfo() {
        UserSession userManager = UserSession.getInstance();
        if (!TextUtils.isEmpty(userManager.accessToken)) {

            updateHeadView(userManager.nickname, userManager.imageUrl, userManager.gender, userManager.vip, userManager.balance, userManager.level, 0);

            AccountApi.refreshAccessToken(requestCallback);

            fetchPointCount();

            ReadingApi.fetchItemIfValid(UserSettings.getMangaMessageId(this), responseCallback);

            showReadCouponCount(userManager.readCouponCount);
        } else {
            clearUserState();
        }
    }

    /**
     * A positive count is coloured in the hint starting at character 3. For example, count 12
     * colours characters 3 to 5 (end exclusive), so the string resource has to place the number at
     * index 3. Zero or a negative count shows the obtain-coupon hint instead.
     */
    private void showReadCouponCount(int count) {
        if (count > 0) {
            String countText = String.valueOf(count);
            String hint = getResources().getString(R.string.user_read_coupon_count_hint, countText);
            SpannableString hintText = new SpannableString(hint);
            hintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.manka_green)),
                    3, 3 + countText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            readCouponItem.setPromptTitleText(hintText);
        } else {
            readCouponItem.setPromptTitleText(R.string.user_obtain_read_coupon_count_hint);
        }
    }

    /**
     * The mission count, stored messages and message id are reset before the badge refresh, so the
     * badge shows the cleared state.
     */
    private void clearUserState() {
        missionCount = 0;
        MangaMessageStore.clearMessages();
        UserSettings.setMangaMessageId(this, 0);
        refreshMessageCount();
        headView.reset();
    }

    /**
     * The avatar is requested at the header's image width.
     */
    private void updateHeadView(String nickname, String imageUrl, int sex, int vip, long coins, int level, long exp) {
        int imageSize = headView.headImageWidth;
        headView.setUserInfo(nickname, imageUrl, sex, imageSize, vip, coins, level, exp);
    }

    private void fetchPointCount() {
        // Queries the task service with the user id, a fixed app key and the app id. On success
        // the pending count replaces missionCount and is published; on failure the old value
        // stays.
        TaskHelper.fetchTasksInfo(UserSession.getInstance().userId, "manka", String.valueOf(AppInfo.appId), new TaskCallback() {

            @Override
            public void onSuccess(int points, boolean signInStatus, int pointCount) {
                missionCount = pointCount;
                HomeAnnouncements.setMissionNumber(PersonActivity.this, pointCount);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only camera request 1114 starts a scan; any other granted request is ignored.
        if (requestCode == 1114) {
            startScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial matters only when it is permanent: then a dialog is shown with the write tag
        // for 1111 or the camera tag for 1114. A denial that can still be asked again does
        // nothing.
        if (requestCode == 1111) {
            if (PermissionUtils.hasPermanentlyDenied(this, perms)) {
                showPermissionDialog("permission_write_dont_ask_dialog_tag");
            }
        } else if (requestCode == 1114) {
            if (PermissionUtils.hasPermanentlyDenied(this, perms)) {
                showPermissionDialog("permission_camera_dont_ask_dialog_tag");
            }
        }
    }
}
