/*
 * Base activity for reading screens that buys episodes, runs an interstitial ad that unlocks an
 * episode, and keeps the comic's auto-pay subscription switch in step with the server. A buy
 * starts in loadEpisodeAndBuy, which stores the episode id, index and extras, makes sure the
 * episode is in EpisodeCache, and hands it to PurchaseFlow with payCallback and, when a request is
 * pending, purchaseCallback. Those callbacks send failures, ad unlocks, login prompts and success
 * checks back into this class. The stored episode fields let a buy resume after login, after a
 * rewarded ad, from onCountChanged or from handler message 10000. Subscription results arrive as
 * EventBus events that update autoPayState, and every dialog is built by tag in
 * createDialogViewWithArgs.
 */
package app.billing;

import access.AccessChecker;
import app.account.AccountApi;
import app.account2.ProfileResponse;
import app.account2.UserSession;
import app.activity.BaseToolbarActivity;
import app.analytics.ShareTrackerHub;
import app.api2.CartoonStatusApi;
import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.dormenix.FavoriteSyncTask;
import app.comic.PurchaseFlow;
import app.comic.util2.AccountLogoutHelper;
import app.comic.util2.AnalyticsEvents;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.comic.util2.TidingPreferences;
import app.config3.UrlConfig;
import app.dialog4.AutoPurchaseDialogFragment;
import app.dialog4.CancelableDialogFragment;
import app.dialog4.MessagePanelView;
import app.dialog4.ViewDialogFragment;
import app.episode.pay.PayClickEvent;
import episodes.EpisodeListCallback;
import app.font.LanguageUtils;
import app.home.model.ConfigResult;
import app.navigate.ContentTypeNames;
import app.navigate.Navigator;
import app.payment.PaymentNavigator;
import app.session.ElapsedTimeTracker;
import app.settings.UserSettings;
import app.user.UserPrefs;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.EpisodeEvent;
import analytics.ShowContentResultEvent;

import api.ApiUrls;
import api.RequestCodes;

import cache.values.ResultCache;

import comic.callbacks.DismissCallback;
import comic.detail.callbacks.DownloadCallbacks;
import comic.detail.callbacks.DownloadListener;
import comic.detail.callbacks.EpisodeLoader;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ServiceError;
import com.bravovio.web.WebResponse;

import purchase.BuyEpisodeInfoResult;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ReadBaseActivity extends BaseToolbarActivity
        implements DownloadListener {
    private static final String logTag = AdLog.tagFor(ReadBaseActivity.class);
    /**
     * Log tag used by the ad dismissal debug line in adCallback.
     */
    private static final String logName = Logger.getTag(ReadBaseActivity.class);

    /**
     * Pay source held while a buy waits for login; startPurchase uses it once and then clears it,
     * and purchaseEpisode and onPriceChanged also clear it.
     */
    private PayClickEvent pendingRequest;
    /**
     * Extras of the last episode the user tried to open; purchaseWithRequest passes these stored
     * extras on, not a value from its caller.
     */
    private Bundle extras;
    /**
     * Stored so a buy can resume later; onCountChanged retries only while this is above 0.
     */
    private int episodeId;
    private int episodeIndex;

    /**
     * 漫画信息类
     */
    public ComicDetailResult.ComicDetail comicInfo;


    /**
     * Interstitial created by initAdView and released by removeAdView; the lifecycle overrides
     * call into it only while it is non-null.
     */
    private InterstitialAdView adView;

    /**
     * Handed to PurchaseFlow by startPurchase (only when a pay source is pending) and by
     * purchaseWithRequest; each callback is routed to a method of this activity.
     */
    private EpisodeLoader purchaseCallback = new EpisodeLoader() {
        @Override
        public void bindDownloadListener(BuyEpisodeFailedEvent buyEpisodeFailedEvent) {
            handlePurchaseResult(buyEpisodeFailedEvent);
        }

        @Override
        public void loadEpisodes(int episodeId, Bundle params, PayClickEvent paySource) {
            // Ignores the episode id and params and opens the purchase dialog with the pay
            // source's label.
            showPurchaseDialog(episodeId, "source_read_vip_free_item", paySource.label);
        }

        @Override
        public void addObserver(BuyEpisodeSuccessEvent buyEpisodeSuccessEvent) {
            onCheckAutoBuy(buyEpisodeSuccessEvent);
        }

        @Override
        public void openEpisode(ComicDetailEpisodesResult.Episode mEpisode, Bundle params) {
            // The episode is stored before the ad is shown because adCallback buys this stored
            // episode when the ad ends with isDismiss true.
            episodeId = mEpisode.id;
            episodeIndex = mEpisode.index;
            extras = params;
            // With no loaded interstitial, the user sees the ad-not-filled dialog instead and
            // nothing is bought.
            if (isInterstitialReady()) {
                showInterstitialAd();
            } else {
                showDialog(DIALOG_AD_NOT_FILL);
            }
        }

        @Override
        public void openEpisodeWith(PayClickEvent paySource, ComicDetailEpisodesResult.Episode mEpisode, Bundle params) {
            // Stores the pay source and the episode, then asks for login, so that a later
            // startPurchase can replay the buy with this request.
            pendingRequest = paySource;
            episodeId = mEpisode.id;
            episodeIndex = mEpisode.index;
            extras = params;
            showLoginPrompt();
        }
    };

    /**
     * Tags passed to showDialog or showDialogWithArgs and matched again in
     * createDialogViewWithArgs to pick the view.
     */
    private static final String DIALOG_BUY_ERROR = "buy_episode_fail_dialog_tag";
    private static final String DIALOG_NEW_USER = "new_user_login_reward_tag";
    private static final String DIALOG_AD_NOT_FILL = "ad_not_fill_dialog_tag";
    private static final String DIALOG_FAVORITE_CLOSE = "ADD_FAVORITE_DIALOG_TAG";
    private static final String DIALOG_BUY_DISCOUNT_ERROR = "buy_episode_by_discount_error";

    /**
     * Counts calls to maybeShowAutoBuy, one per successful purchase; it resets to 0 only when the
     * auto-buy prompt fires.
     */
    private int autoBuyAttempts = 0;
    /**
     * Cleared when the auto-buy prompt fires, so the prompt comes at most once per activity
     * instance.
     */
    private boolean autoBuyEnabled = true;
    /**
     * Mirrors the comic's subscription code: 1 when on, -1 when off, and 0 when there is no comic
     * or no login (see onRestartRefresh).
     */
    protected int autoPayState = 0;


    /**
     * Attached to every ViewDialogFragment by createDialogFragmentWithArgs, so dismissing any such
     * dialog runs the onDialogClosed hook.
     */
    private DismissCallback dialogListener = new DismissCallback() {
        @Override
        public void onDismiss(String tag) {
            ReadBaseActivity.this.onDialogClosed();
        }
    };

    /**
     * Recharge button of the buy-failed dialog; its view tag holds the episode id set in
     * createDialogViewWithArgs.
     */
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog(DIALOG_BUY_ERROR);
            // With no comic the report falls back to cartoon_id -1 and type 0, which
            // contentTypeName turns into "unknown".
            int cartoonId = comicInfo == null ? -1 : comicInfo.id;
            int contentType = comicInfo == null ? 0 : comicInfo.type;
            int episodeId = (int) v.getTag();
            Bundle extras = new Bundle();
            extras.putInt("cartoon_id", cartoonId);
            extras.putString("content_type", contentTypeName(contentType));
            extras.putInt("episode_id", episodeId);
            SpmReporter.reportClick("episode_pay.pay_failed_dialog_recharge.0", extras);
            onDialogClosed();
            // Episode id 0 is passed because this opens a general recharge dialog rather than the
            // failed episode.
            showPurchaseDialog(0, "source_read_buy_failed_dialog", SpmReporter.buildMainSpm("episode_pay.pay_failed_dialog_recharge.0"));
            ShareTrackerHub.notifyScroll(ReadBaseActivity.this, cartoonId, episodeId, ContentTypeNames.nameOf(comicInfo.type));
        }
    };

    /**
     * Maps a content type code to its analytics name; only 1 to 4 and -1 are mapped, so 0, 5 or
     * any other code gives "unknown".
     */
    public static String contentTypeName(int type) {
        switch (type) {
            case 1:
                return "comic";
            case 2:
                return "video";
            case 3:
                return "fiction";
            case 4:
                return "sound_fiction";
            case -1:
                return "url_action";
        }
        return "unknown";
    }


    /**
     * Mission button of the buy-failed dialog; it reports like the recharge button, then opens the
     * app URL for logged-in users or asks for login.
     */
    private View.OnClickListener missionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog(DIALOG_BUY_ERROR);
            int cartoonId = comicInfo == null ? -1 : comicInfo.id;
            int contentType = comicInfo == null ? 0 : comicInfo.type;
            int episodeId = (int) v.getTag();
            Bundle extras = new Bundle();
            extras.putInt("cartoon_id", cartoonId);
            extras.putString("content_type", contentTypeName(contentType));
            extras.putInt("episode_id", episodeId);
            SpmReporter.reportClick("episode_pay.pay_failed_dialog_mission.0", extras);
            onDialogClosed();
            if (UserSession.hasAccessToken()) {
                PaymentNavigator.openUri(ReadBaseActivity.this, ApiUrls.getAppIdUrl());
            } else {
                showLoginPrompt();
            }

            ShareTrackerHub.notifyExpose(ReadBaseActivity.this, cartoonId, episodeId, ContentTypeNames.nameOf(comicInfo.type));
        }
    };

    /**
     * Close button of the buy-failed dialog; it only reports the click and runs the onDialogClosed
     * hook.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog(DIALOG_BUY_ERROR);
            int cartoonId = comicInfo == null ? -1 : comicInfo.id;
            int contentType = comicInfo == null ? 0 : comicInfo.type;
            int episodeId = (int) v.getTag();
            Bundle extras = new Bundle();
            extras.putInt("cartoon_id", cartoonId);
            extras.putString("content_type", contentTypeName(contentType));
            extras.putInt("episode_id", episodeId);
            SpmReporter.reportClick("episode_pay.pay_failed_dialog_close.0", extras);
            onDialogClosed();
            ShareTrackerHub.notifyView(ReadBaseActivity.this, cartoonId, episodeId, ContentTypeNames.nameOf(comicInfo.type));
        }
    };

    /**
     * Ad SDK listener; the handlers that touch the UI post their work through runOnUiThread, and
     * the shown, clicked and closed callbacks do nothing.
     */
    private AdListener adCallback = new AdListener() {
        @Override
        public void onAdShown(int platform) {
        }

        @Override
        public void onAdFailed(final int platform, final int errorCode) {
            // The failure goes on to the onAdLoaded hook with the same platform and error code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadBaseActivity.this.onAdLoaded(platform, errorCode);
                }
            });
        }

        @Override
        public void onAdStateChanged(final int vendor, final boolean isDismiss) {
            AdLog.logDebug(logName, "onAdDismiss: vendor = " + vendor + " | reward = " + isDismiss);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareTrackerHub.notifyImpression(ReadBaseActivity.this, "ad_dismiss_success", AdManager.getVendorKey(vendor));
                    // A true flag buys the stored episodeId with a request of type 1000 through
                    // purchaseWithRequest; false only shows a toast. The onAdDismissed hook runs
                    // after either branch.
                    if (isDismiss) {
                        PayClickEvent request = new PayClickEvent();
                        request.type = 1000;
                        purchaseWithRequest(episodeId, request);
                        AnalyticsEvents.logAdImpression();
                    } else {
                        ShareTrackerHub.notifyImpression(ReadBaseActivity.this, "ad_support", null);
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.f1));
                    }
                    onAdDismissed();
                }
            });
        }

        @Override
        public void onAdClicked(String platform) {
        }

        @Override
        public void onAdReceived(final int platform) {
            // Receiving an ad calls the onAdShown hook on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadBaseActivity.this.onAdShown();
                }
            });
        }

        @Override
        public void onAdClosed(int vendor) {

        }
    };

    /**
     * Passed to both PurchaseFlow buy calls by startPurchase; a result with content goes to
     * onPurchaseResult, and one without content goes to the onAdFailed hook.
     */
    private DownloadCallbacks payCallback = new DownloadCallbacks() {
        @Override
        public void attachCallback(EpisodeEvent event) {
            BuyEpisodeInfoResult.BuyEpisodeInfo buyEpisodeInfo = event.content;
            if (buyEpisodeInfo != null) {
                onPurchaseResult(buyEpisodeInfo);
            } else {
                onAdFailed();
            }
        }

        @Override
        public void detachCallback(ShowContentResultEvent error) {
            // Only error types 1 and 2 show their message as a toast, but onPurchaseError runs for
            // every type.
            switch (error.type) {
                case 1:
                case 2:
                    ToastUtils.showShort(error.message);
                    break;
            }
            onPurchaseError(error);
        }
    };

    /**
     * Hook for subclasses, called after any purchase error; it does nothing here.
     */
    protected void onPurchaseError(ShowContentResultEvent error) {
    }

    @Override
    protected Fragment createDialogFragmentWithArgs(String tag, Bundle args) {
        if ("show_loading".equals(tag)) {
            Fragment fragment = new CancelableDialogFragment();
            CancelableDialogFragment cancelFragment = (CancelableDialogFragment) fragment;
            cancelFragment.setCancelable(false);
            return cancelFragment;
        }

        // Other tags come from the base class, and any ViewDialogFragment among them reports its
        // dismissal through dialogListener.
        Fragment fragment = super.createDialogFragmentWithArgs(tag, args);
        if (fragment instanceof ViewDialogFragment) {
            ViewDialogFragment dialogFragment = (ViewDialogFragment) fragment;
            dialogFragment.setDismissCallback(dialogListener);
        }
        return fragment;
    }

    /**
     * The new-user coupon dialog needs all four conditions: no access token, gift not yet shown,
     * the new-user flag, and a non-null config. Then ad_support is reported when adUnlockType is 1
     * or 2.
     */
    protected void onPurchaseResult(BuyEpisodeInfoResult.BuyEpisodeInfo buyInfo) {
        if (!UserSession.hasAccessToken()
                && !TidingPreferences.isGiftShown(this)
                && UserPrefs.getIsNewUser(this) == RequestCodes.NEW_USER) {
            ConfigResult.ConfigData config = UrlConfig.getListener();
            if (config != null) {
                // Capacity 1 because the bundle carries only the coupon count.
                Bundle newUser = new Bundle(1);
                newUser.putInt("read_coupon", config.readCoupon);
                showDialogWithArgs(DIALOG_NEW_USER, newUser);
            }
        }
        if (buyInfo != null) {
            int adType = buyInfo.adUnlockType;
            if (adType == 1
                    || adType == 2) {
                ShareTrackerHub.notifyImpression(this, "ad_support", null);
            }
        }
    }

    protected void onAdFailed() {

    }

    @Override
    protected View createDialogViewWithArgs(String tag, Bundle args) {
        if (DIALOG_BUY_ERROR.equals(tag)) {
            String errorMessage = args.getString("return_message", null);
            int episodeId = args.getInt("episode_id", -1);
            // A missing or empty server message falls back to a string resource. The episode id
            // defaults to -1 and is set as the tag of both buttons, which the click listeners cast
            // back to int.
            errorMessage = TextUtils.isEmpty(errorMessage) ? getString(com.bravovio.comic.base.res.R.string.u0) : errorMessage;
            View contentView = LayoutInflater.from(ReadBaseActivity.this).inflate(R.layout.r, null);
            TextView message = (TextView) contentView.findViewById(R.id.a0);
            message.setText(errorMessage);
            View recharge = contentView.findViewById(R.id.Y);
            View mission = contentView.findViewById(R.id.X);
            recharge.setTag(episodeId);
            mission.setTag(episodeId);
            recharge.setOnClickListener(rechargeClickListener);
            mission.setOnClickListener(missionClickListener);
            MessagePanelView dialog = new MessagePanelView(ReadBaseActivity.this);
            dialog.setIconResource(R.drawable.w);
            dialog.setContentView(contentView);
            dialog.setCancelButton(episodeId, closeClickListener);
            return dialog;
        } else if (DIALOG_NEW_USER.equals(tag)) {
            // The coupon count from onPurchaseResult is formatted into the message string.
            int count = args.getInt("read_coupon");
            View contentView = LayoutInflater.from(this).inflate(R.layout.s, null);
            TextView message = contentView.findViewById(R.id.F0);
            String messageTxt = getResources().getString(com.bravovio.comic.base.res.R.string.g1, count);
            message.setText(messageTxt);
            ImageView bigIcon = (ImageView) contentView.findViewById(R.id.H0);
            View button = contentView.findViewById(R.id.V);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting marks the gift as shown, so onPurchaseResult will not offer it
                    // again, then opens the login prompt.
                    dismissDialog(DIALOG_NEW_USER);
                    TidingPreferences.setGiftShown(ReadBaseActivity.this, true);
                    showLoginPrompt();
                }
            });

            MessagePanelView dialog = new MessagePanelView(this);
            // The artwork follows the current language; ZH and any language other than EN share
            // the same pair of drawables.
            switch (LanguageUtils.helper.getCurrentLanguage()) {
                case ZH: {
                    dialog.setBigIconResource(R.drawable.B);
                    bigIcon.setImageResource(R.drawable.C);
                    break;
                }
                case EN: {
                    dialog.setBigIconResource(R.drawable.z);
                    bigIcon.setImageResource(R.drawable.A);
                    break;
                }
                default: {
                    dialog.setBigIconResource(R.drawable.B);
                    bigIcon.setImageResource(R.drawable.C);
                    break;
                }
            }
            dialog.setContentView(contentView);
            // Cancelling also marks the gift as shown, through onLoginRewardCancel.
            dialog.setCancelListener(this::onLoginRewardCancel);
            return dialog;
        } else if (DIALOG_AD_NOT_FILL.equals(tag)) {
            View contentView = LayoutInflater.from(ReadBaseActivity.this).inflate(R.layout.m, null);
            // The ad-not-filled dialog's single button only closes it.
            contentView.findViewById(R.id.P).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(DIALOG_AD_NOT_FILL);
                }
            });
            MessagePanelView dialog = new MessagePanelView(ReadBaseActivity.this);
            dialog.setIconResource(R.drawable.r);
            dialog.setContentView(contentView);
            return dialog;
        } else if (DIALOG_FAVORITE_CLOSE.equals(tag)) {
            DialogMessageConfirmView dialogView = new DialogMessageConfirmView(this);
            dialogView.setMessage(com.bravovio.comic.base.res.R.string.h);
            dialogView.setConfirmText(com.bravovio.comic.base.res.R.string.i);
            dialogView.setCancelText(com.bravovio.comic.base.res.R.string.g);
            // Confirm removes the comic from favorites and marks a favorite sync as pending. Both
            // buttons then close the screen, so this dialog stands in the way of leaving.
            dialogView.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteManager.removeFavorite(ReadBaseActivity.this, comicInfo);
                    FavoriteSyncTask.INSTANCE.markPendingSync();
                    dismissDialog(DIALOG_FAVORITE_CLOSE);
                    closeWithAnimation();
                }
            });
            dialogView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(DIALOG_FAVORITE_CLOSE);
                    closeWithAnimation();
                }
            });
            return dialogView;
        } else if (DIALOG_BUY_DISCOUNT_ERROR.equals(tag)) {
            // These values come from the bundle that handlePurchaseResult builds for error -3002.
            final String message = args.getString("dialog_message");
            final int discountEpisodeId = args.getInt("episode_id");
            final int discountEpisodeIndex = args.getInt("episode_index");
            DialogMessageConfirmView dialogView = new DialogMessageConfirmView(this);
            // The discount dialog has no cancel; confirm retries the same episode and index
            // through buyDiscountEpisode.
            dialogView.setCancelViewVisible(false);
            dialogView.setMessage(message);
            dialogView.setConfirmText(R.string.f);
            dialogView.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(DIALOG_BUY_DISCOUNT_ERROR);
                    buyDiscountEpisode(discountEpisodeId, discountEpisodeIndex);
                }
            });
            return dialogView;
        }
        return super.createDialogViewWithArgs(tag, args);
    }

    /**
     * Logged in, sends the subscription state (1 or -1 from updateAutoPay) to CartoonStatusApi;
     * the outcome comes back through subscribeCartoonResult or onRequestError. Not logged in, it
     * stores a type 100 request with the state in firstArg and asks for login.
     */
    public void purchaseEpisode(int cartoon_id, int state) {
        if (UserSession.hasAccessToken()) {
            CartoonStatusApi.updateCartoonStatus(state, cartoon_id, helper);
            pendingRequest = null;
        } else {
            PayClickEvent request = new PayClickEvent();
            pendingRequest = request;
            request.type = 100;
            request.firstArg = state;
            showLoginPrompt();
        }
    }

    @Override
    public void onFinish() {
        dismissDialog("show_loading");
    }

    /**
     * Removes the session that requestEpisodeBuy registered for the same episode id.
     */
    protected void cancelPurchase(int episodeId) {
        PurchaseFlow.removeSession(episodeId);
    }

    protected void onDialogClosed() {

    }

    protected void setAutoPayState(int code) {
        this.autoPayState = code;
    }

    @Override
    public void onPriceChanged(int reason) {
        super.onPriceChanged(reason);
        // Drops any pending pay source after a price change, so the next startPurchase uses the
        // plain buyById path.
        pendingRequest = null;
    }

    /**
     * Sends a change only when the cached code differs: checked with code -1 sends 1, unchecked
     * with code 1 sends -1. Any other code, such as 0, sends nothing.
     */
    protected void updateAutoPay(boolean isChecked) {
        if (comicInfo != null) {
            int subscribe = ResultCache.getCode(comicInfo.id);
            if (isChecked && subscribe == -1) {
                purchaseEpisode(comicInfo.id, 1);
                ShareTrackerHub.notifySearch(this, 1, comicInfo.id, ContentTypeNames.nameOf(comicInfo.type));
            } else if (!isChecked && subscribe == 1) {
                purchaseEpisode(comicInfo.id, -1);
                ShareTrackerHub.notifySearch(this, 0, comicInfo.id, ContentTypeNames.nameOf(comicInfo.type));
            }
        }
    }

    /**
     * Retry path of the discount error dialog; it buys with no extras.
     */
    protected void buyDiscountEpisode(int episodeId, int discountEpisodeIndex) {
        buyEpisodeDefault(episodeId, discountEpisodeIndex);
    }

    protected void onRechargeRequired(BuyEpisodeFailedEvent buyEpisodeFailedEvent) {

    }

    /**
     * Runs after each successful purchase so maybeShowAutoBuy can count it.
     */
    protected void onCheckAutoBuy(BuyEpisodeSuccessEvent buyEpisodeSuccessEvent) {
        maybeShowAutoBuy();
    }

    /**
     * True while ElapsedTimeTracker reports that it is within 900 seconds.
     */
    protected boolean shouldShowAd() {
        return ElapsedTimeTracker.isWithinSeconds(900L);
    }

    /**
     * False here, which skips the recommend overlay branch in onCountChanged unless a subclass
     * overrides it.
     */
    protected boolean isAdEnabled() {
        return false;
    }

    protected final boolean isInterstitialReady() {
        return adView != null && adView.isAdLoaded();
    }

    /**
     * Logged in with a comic, the code is fetched asynchronously into applyAutoPayState; otherwise
     * the state resets to 0.
     */
    protected void onRestartRefresh() {
        if (comicInfo != null && UserSession.hasAccessToken()) {
            ResultCache.fetchCode(comicInfo.id, this::applyAutoPayState);
        } else {
            setAutoPayState(0);
        }
    }

    protected void buyEpisodeDefault(int discountEpisodeId, int discountEpisodeIndex) {
        loadEpisodeAndBuy(discountEpisodeId, discountEpisodeIndex, null);
    }

    /**
     * comicInfo must be set before this is called. The id, index and params are stored first, so
     * later retries from onCountChanged or handler message 10000 reuse them.
     */
    protected void loadEpisodeAndBuy(final int episodeId, final int index, final Bundle params) {
        this.episodeId = episodeId;
        this.episodeIndex = index;
        this.extras = params;

        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(comicInfo.id, episodeId);
        if (episode != null) {
            startPurchase(episodeId, params);
        } else {
            // On a cache miss the episode page around the index is loaded, and startPurchase runs
            // once it arrives without looking at the list; a load error only shows a toast and is
            // not retried.
            EpisodeCache.loadEpisodes(comicInfo.id, index, new EpisodeListCallback() {
                @Override
                public void onEpisodesLoaded(int cartoonId, int page, ArrayList episodes) {
                    startPurchase(episodeId, params);
                }

                @Override
                public void onEpisodesError(int cartoonId, int page) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.o0));
                }
            });
        }
    }

    /**
     * With a null container the view is not taken off its parent, but the listener is still
     * detached and the field cleared, so later SDK callbacks no longer reach this activity.
     */
    protected final void removeAdView(ViewGroup container) {
        if (container != null) {
            container.removeView(adView);
        }

        if (adView != null) {
            adView.setListener(null);
            adView = null;
        }
    }

    protected void onAdClosed() {

    }

    /**
     * Buys only an episode already in EpisodeCache, using the stored extras and purchaseCallback;
     * a cache miss only shows a toast.
     */
    protected void purchaseWithRequest(final int episodeId, final PayClickEvent request) {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(comicInfo.id, episodeId);
        if (episode != null) {
            PurchaseFlow.dispatchPurchase(this, comicInfo.id, episode, request, extras, purchaseCallback);
        } else {
            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.o0));
        }
    }

    @Override
    public void onCancel() {
        // Shows the same non-cancelable loading dialog that onFinish closes.
        showDialog("show_loading");
    }

    /**
     * Null while no interstitial exists.
     */
    protected final String getAdVendor() {
        if (adView != null) {
            return adView.getAdVendor();
        }
        return null;
    }

    /**
     * Returns the comic's shareUrl, or null when no comic is set.
     */
    public String getComicName() {
        return comicInfo == null ? null : comicInfo.shareUrl;
    }

    protected ComicDetailEpisodesResult.Episode getEpisode(final int episodeId) {
        return comicInfo == null ? null : EpisodeCache.findById(comicInfo.id, episodeId);
    }

    protected ComicDetailEpisodesResult.Episode getEpisodeByIndex(final int index) {
        return comicInfo == null ? null : EpisodeCache.findByIndex(comicInfo.id, index);
    }

    /**
     * Linear scan that skips null entries and returns the first episode with a matching index; a
     * null or empty list, or no match, gives null.
     */
    public ComicDetailEpisodesResult.Episode findEpisodeByIndex(ArrayList<ComicDetailEpisodesResult.Episode> episodes, int episodeIndex) {
        if (episodes != null && episodes.size() > 0) {
            int length = episodes.size();
            for (int i = 0; i < length; i++) {
                if (episodes.get(i) != null && episodes.get(i).index == episodeIndex) {
                    return episodes.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Cached episode list for the current comic, or null when no comic is set.
     */
    protected ArrayList getEpisodeList() {
        return comicInfo == null ? null : EpisodeCache.getCache(comicInfo.id);
    }

    /**
     * Replaces any existing interstitial. A new one is created only for a non-null container, so a
     * null container leaves no ad at all.
     */
    protected final void initAdView(ViewGroup container) {
        if (adView != null) {
            removeAdView(container);
        }

        if (container != null) {
            // The ad is force-loaded, keyed, wired to adCallback and shown before it is added to
            // the container.
            adView = new InterstitialAdView(this).setForceLoad(true);
            adView.setAdKey(RequestCodes.getAdKey());
            adView.setListener(adCallback);
            adView.show();
            container.addView(adView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ad view gets every activity result before this class checks its own codes.
        if (adView != null) {
            adView.onAdActivityResult(requestCode, resultCode, data);
        }

        // Only request code 1000 with result code 1005 and non-null data is handled; pay_success
        // false goes to the onPayFailed hook.
        if (requestCode == 1000 && 1005 == resultCode && data != null) {
            boolean isSuccess = data.getBooleanExtra("pay_success", false);
            if (isSuccess) {
                showDialog("show_loading");
                AccountApi.refreshSession(new ResponseCallback() {
                    @Override
                    public void onResponse(WebResponse response) {
                        // The loading dialog is closed only when the response code matches
                        // REFRESH_SESSION. A null payload shows a toast, and a profile that
                        // reports failure leaves the session unchanged.
                        if (RequestCodes.REFRESH_SESSION == response.code) {
                            dismissDialog("show_loading");
                            if (response.data != null) {
                                ProfileResponse profile = (ProfileResponse) response.data;
                                if (profile.isSuccess()) {
                                    ProfileResponse.ProfileData userData = profile.data;
                                    UserSession.getInstance().clearCoverAndImage(ReadBaseActivity.this);
                                    UserSession.getInstance().setProfile(ReadBaseActivity.this, userData);
                                    onLoginRefreshed();
                                }
                            } else {
                                ToastUtils.showShort(getString(R.string.P));
                            }
                        }
                    }
                });
            } else {
                onPayFailed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUserLoginValidity(ProfileResponse profile) {
        if (profile.isSuccess()) {
            UserSession.getInstance().clearCoverAndImage(this);
            UserSession.getInstance().setProfile(this, profile.data);
        } else {
            int code = profile.errorCode;
            if (code == -1001) {
                AccountLogoutHelper.logout(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHelper runs before initLoginCheck, which passes helper to AccountApi.
        super.onCreate(savedInstanceState);
        initHelper();
        initLoginCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also resets GoodCommentUtils when the screen is destroyed.
        releaseHelper();
        if (adView != null) {
            adView.onAdResume();
        }
        GoodCommentUtils.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.onAdPause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        if (error.code == RequestCodes.SUBSCRIBE_CARTOON) {
            dismissDialog("show_loading");
            int cartoonId = error.extras.getInt("cartoon_id", -1);
            if (comicInfo != null && cartoonId == comicInfo.id) {
                int mode = error.extras.getInt("type", 0);
                if (mode == 1) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.c1));
                } else if (mode == -1) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.a1));
                }

                // Restores the switch state from the cached code, so the switch goes back to its
                // value before the failed change.
                int subscribe = ResultCache.getCode(cartoonId);
                setAutoPayState(subscribe);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad view gets permission results after the base class.
        if (adView != null) {
            adView.onAdPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen re-reads the subscription state, which may have changed
        // elsewhere.
        onRestartRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks GoodCommentUtils for an in-app review on each resume.
        GoodCommentUtils.requestInAppReview(this);
        if (adView != null) {
            adView.onAdStart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adView != null) {
            adView.onAdStop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            adView.onAdDestroy();
        }
    }

    @Override
    public void onCountChanged(int count) {
        super.onCountChanged(count);
        // With isAdEnabled false by default, only the second branch can run, and it resumes the
        // stored episode when one exists.
        if (UserSettings.getBooleanPref(this, RequestCodes.NEW_USER_RECOMMEND_KEY)
                && isAdEnabled()) {
            showOverlayImage(RequestCodes.NEW_USER_RECOMMEND_KEY, true);
        } else if (episodeId > 0) {
            loadEpisodeAndBuy(episodeId, episodeIndex, extras);
        }
    }

    protected void onAdDismissed() {

    }

    protected void onPayFailed() {

    }

    /**
     * Shows the favorite dialog and returns true when the count is 3 or more; for example 2
     * returns false and the caller goes on.
     */
    protected boolean checkFavoriteDialog(int count) {
        if (count >= 3) {
            showDialog(DIALOG_FAVORITE_CLOSE);
            return true;
        }
        return false;
    }

    protected void handlePurchaseResult(BuyEpisodeFailedEvent buyEpisodeFailedEvent) {
        // Error -1001 shows a toast and logs out, -3001 goes to onRechargeRequired, -3002 opens
        // the discount dialog with the episode id, index and message, and any other code shows a
        // toast.
        int errorCode = buyEpisodeFailedEvent.errorCode;
        if (errorCode == -1001) {
            ToastUtils.showShort(buyEpisodeFailedEvent.message);
            AccountLogoutHelper.logout(this);
        } else if (buyEpisodeFailedEvent.errorCode == -3001) {
            onRechargeRequired(buyEpisodeFailedEvent);
        } else if (buyEpisodeFailedEvent.errorCode == -3002) {
            // 打折类型的选集错误
            Bundle error = new Bundle();
            error.putInt("episode_id", buyEpisodeFailedEvent.episodeId);
            error.putInt("episode_index", buyEpisodeFailedEvent.episodeIndex);
            error.putString("dialog_message", buyEpisodeFailedEvent.message);
            showDialogWithArgs(DIALOG_BUY_DISCOUNT_ERROR, error);
        } else {
            ToastUtils.showShort(buyEpisodeFailedEvent.message);
        }
    }

    protected void onAdShown() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeCartoonResult(RequestResult result) {
        if (result.serviceCode == RequestCodes.SUBSCRIBE_CARTOON) {
            int subscribeMode = result.params.getInt("type", 0);
            if (result.isSuccess()) {
                int cartoonId = result.params.getInt("cartoon_id", -1);
                ResultCache.putCode(cartoonId, subscribeMode);
                if (comicInfo != null && cartoonId == comicInfo.id) {
                    setAutoPayState(subscribeMode);
                    if (subscribeMode == 1) {
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.d1));
                    } else if (subscribeMode == -1) {
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.b1));
                    }
                }
            } else {
                // A failure shows its toast whatever the cartoon, then resets the current comic's
                // state from the cache.
                if (subscribeMode == 1) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.c1));
                } else if (subscribeMode == -1) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.a1));
                }
                if (comicInfo != null) {
                    int subscribe = ResultCache.getCode(comicInfo.id);
                    setAutoPayState(subscribe);
                }
            }
        }
    }

    /**
     * Hook that receives ad load failures from adCallback; it does nothing here.
     */
    protected void onAdLoaded(int platform, int errorCode) {

    }

    protected void onLoginRefreshed() {

    }

    private void maybeShowAutoBuy() {
        // Counts every call, so a comic whose state later becomes -1 can trigger on the next call
        // once the count is at least 10.
        autoBuyAttempts += 1;
        // The prompt needs a cartoon or book item, the prompt not yet used, at least 10 calls and
        // auto-pay off (-1). For example, the 10th purchase with state -1 clears the flag and
        // resets the counter.
        if ((AccessChecker.isCartoonItem(comicInfo) || AccessChecker.isBookItem(comicInfo))
                && autoBuyEnabled && autoBuyAttempts >= 10
                && autoPayState == -1) {
            autoBuyEnabled = false;
            autoBuyAttempts = 0;
            // If the fragment state is already saved, the prompt is skipped, but the flag stays
            // cleared, so it is not offered again.
            if (!getSupportFragmentManager().isStateSaved()) {
                AutoPurchaseDialogFragment.Companion.create(autoBuyCheckedListener).show(getSupportFragmentManager(), "open_auto_buy");
            }
        }
    }

    private void startPurchase(int episodeId, Bundle params) {
        // A pending pay source is used for one buy only and cleared right after the call.
        if (pendingRequest == null) {
            PurchaseFlow.buyById(this, comicInfo.id, episodeId, params, payCallback);
        } else {
            PurchaseFlow.buyByIdWithCallbacks(this, comicInfo.id, episodeId, params, payCallback, pendingRequest, purchaseCallback);
            pendingRequest = null;
        }
    }

    private void initLoginCheck() {
        // Refreshes the access token only when one already exists.
        if (UserSession.hasAccessToken()) {
            AccountApi.refreshAccessToken(helper);
        }
    }

    /**
     * Target of the asynchronous fetch in onRestartRefresh.
     */
    private void applyAutoPayState(int code) {
        setAutoPayState(code);
    }

    protected void requestEpisodeBuy(int episodeId) {
        // Registers this activity for the episode; cancelPurchase removes the registration.
        PurchaseFlow.registerSession(episodeId, this);
    }

    /**
     * Cancelling the coupon dialog marks the gift shown, as accepting does, but skips the login
     * prompt.
     */
    private void onLoginRewardCancel(View v) {
        dismissDialog(DIALOG_NEW_USER);
        TidingPreferences.setGiftShown(ReadBaseActivity.this, true);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        // Message 10000 retries the stored episode, and only while a comic is set.
        if (msg.what == 10000 && comicInfo != null) {
            loadEpisodeAndBuy(episodeId, episodeIndex, extras);
        }
    }

    /**
     * Listener the auto-purchase prompt uses; it differs from autoPayCheckedListener only in the
     * click key it reports.
     */
    protected CompoundButton.OnCheckedChangeListener autoBuyCheckedListener = (buttonView, isChecked) -> onAutoBuyChanged(buttonView, isChecked);

    private void onAutoBuyChanged(CompoundButton buttonView, boolean isChecked) {
        // A switch that already matches the state does nothing: checked with 1 or unchecked with
        // -1. For example, state 0 checked reports auto_pay 1 and calls updateAutoPay, which sends
        // only if the cached code is -1.
        if (!((isChecked && autoPayState == 1)
                || (!isChecked && autoPayState == -1))) {
            int cartoonId = comicInfo == null ? 0 : comicInfo.id;
            int contentType = comicInfo == null ? 0 : comicInfo.type;
            Bundle extras = new Bundle();
            extras.putInt("cartoon_id", cartoonId);
            extras.putString("content_type", contentTypeName(contentType));
            extras.putInt("auto_pay", isChecked ? 1 : 0);
            SpmReporter.reportClick("episode_pay.dialog_auto_pay.0", extras);
            updateAutoPay(isChecked);
        }
    }

    /**
     * Listener for the reader's own auto-pay switch; it has the same guard as the auto-buy
     * listener and reports episode_pay.auto_pay.0.
     */
    protected CompoundButton.OnCheckedChangeListener autoPayCheckedListener = (buttonView, isChecked) -> onAutoPayChanged(buttonView, isChecked);

    private void onAutoPayChanged(CompoundButton buttonView, boolean isChecked) {
        if (!((isChecked && autoPayState == 1)
                || (!isChecked && autoPayState == -1))) {
            int cartoonId = comicInfo == null ? 0 : comicInfo.id;
            int contentType = comicInfo == null ? 0 : comicInfo.type;
            Bundle extras = new Bundle();
            extras.putInt("cartoon_id", cartoonId);
            extras.putString("content_type", contentTypeName(contentType));
            extras.putInt("auto_pay", isChecked ? 1 : 0);
            SpmReporter.reportClick("episode_pay.auto_pay.0", extras);
            updateAutoPay(isChecked);
        }
    }

    protected void clearAdTimer() {
        // Calls markRefresh on ElapsedTimeTracker, the same tracker that shouldShowAd reads.
        ElapsedTimeTracker.markRefresh();
    }

    protected void showInterstitialAd() {
        // Does nothing unless the interstitial has loaded; otherwise it shows the ad, reports the
        // vendor twice and then navigates with Navigator.
        if (null != adView && adView.isAdLoaded()) {
            adView.showIfReady();
            ShareTrackerHub.notifyImpression(this, "ad_click", getAdVendor());
            ShareTrackerHub.trackGenericAd(this, "interstitial", getAdVendor(), "show");
            Navigator.openType15Zero(this);
        }
    }

    @Override
    protected Fragment wrapViewAsFragment(View view) {
        if (view != null) {
            ViewDialogFragment dialog = ViewDialogFragment.newInstance();
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return null;
    }
}
