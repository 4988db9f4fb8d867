/*
 * Drives the purchase of comic episodes as a chain of asynchronous steps, all through static
 * methods. buyEpisode stops early when the episode is already readable. Otherwise it checks VIP
 * status and then either asks the server whether the episode is unlocked or moves on to
 * startPurchase. startPurchase may try an automatic buy before fetching buy info and dispatching
 * the clicked option. Each request method looks up the session's DownloadListener, cancels it
 * before sending and finishes it when the response arrives. Results go out through EpisodeLoader
 * success and failure calls, and successful buys update EpisodeCache.
 */
package app.comic;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.EpisodeEvent;
import analytics.ShowContentResultEvent;

import app.account2.UserSession;
import app.dormenix.EpisodeCache;
import app.comic.util2.AnalyticsEvents;
import app.episode.pay.PayClickEvent;
import app.episode.pay.PayRecord;
import app.home.model.UnlockStatusResult;

import cache.values.ResultCache;
import cache.values.VipChecker;

import comic.detail.callbacks.DownloadCallbacks;
import comic.detail.callbacks.DownloadListener;
import comic.detail.callbacks.EpisodeListener;
import comic.detail.callbacks.EpisodeLoader;

import com.sysato.comic.models.BuyEpisodeResult;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.comic.base.res.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import purchase.BuyEpisodeInfoResult;
import purchase.EpisodeBuyStatus;

public abstract class PurchaseFlow {
    /**
     * Maps each session id to the DownloadListener that the request methods cancel before sending
     * and finish on response. It is filled by registerSession and emptied by removeSession or
     * clearSessions.
     */
    private static SparseArray<DownloadListener> sessionMap = new SparseArray<>();
    /**
     * Monitor taken by registerSession, removeSession and clearSessions around each change to
     * sessionMap.
     */
    private static final Object lock = new Object();

    /**
     * Returns null when no listener is registered for the id, and every caller checks for that
     * before use.
     */
    private static DownloadListener findSession(int sessionId) {
        return sessionMap.get(sessionId);
    }

    /**
     * Handles the pay-info response started by loadEpisodeDetail. A successful result logs the
     * spent currency, caches the returned episode under the session and passes both to
     * notifyEpisode. A server failure or an empty response goes to removeListener with a failure
     * event.
     */
    private static void handleEpisodeDetail(DownloadListener downloadListener, int sessionId, EpisodeListener episodeListener, int episodeId, Context context, WebResponse response) {
        // This listener was captured before the request was sent, so it is the one finished even
        // if the session's entry has been replaced since.
        if (downloadListener != null) {
            downloadListener.onFinish();
        }
        // A null payload means no parsed result came back; that case is reported at the end with
        // code -101 and the request_failed text.
        if (response.data != null) {
            BuyEpisodeResult buyEpisodeResult = (BuyEpisodeResult) response.data;
            if (buyEpisodeResult.isSuccess()) {
                BuyEpisodeResult.VirtualCurrency virtualCurrency = buyEpisodeResult.spendVirtualCurrency;
                // Currency is logged only when the server names it; a nameless spend is skipped
                // without any report.
                if (virtualCurrency != null && virtualCurrency.virtualCurrencyName != null) {
                    AnalyticsEvents.logSpendVirtualCurrency(buyEpisodeResult.spendVirtualCurrency.virtualCurrencyName, buyEpisodeResult.spendVirtualCurrency.value);
                }
                ComicDetailEpisodesResult.Episode episode = buyEpisodeResult.episode;
                if (episode != null) {
                    // The episode is cached only when the response carries one; notifyEpisode
                    // still runs and then receives null.
                    EpisodeCache.addEpisode(sessionId, episode);
                }
                if (episodeListener != null) {
                    // This path only knows the episode id, so the type and index slots are sent as
                    // -1 and no bundle is attached.
                    episodeListener.notifyEpisode(BuyEpisodeSuccessEvent.create(-1, episodeId, -1, buyEpisodeResult.message, null), episode);
                    return;
                }
                return;
            }
            if (episodeListener != null) {
                // A server-side failure passes its own error code and message on unchanged.
                episodeListener.removeListener(BuyEpisodeFailedEvent.create(-1, episodeId, -1, buyEpisodeResult.errorCode, buyEpisodeResult.message, null));
                return;
            }
            return;
        }
        if (episodeListener != null) {
            episodeListener.removeListener(BuyEpisodeFailedEvent.create(-1, episodeId, -1, -101, context.getString(R.string.request_failed), null));
        }
    }

    /**
     * Continues startPurchase with the code fetched from ResultCache. Code 1 triggers an automatic
     * buy: subscription type 2, no discount, auto_buy flag set. If that buy fails,
     * SignRetryCallback falls back to loadPurchaseInfo. Any other code goes straight to
     * loadPurchaseInfo.
     */
    private static void handleUnlockResult(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, DownloadCallbacks downloadCallbacks, Bundle bundle, EpisodeLoader episodeLoader, int unlockCode) {
        if (unlockCode == 1) {
            requestPurchase(context, 2, sessionId, episode.id, episode.index, -1, 0, new SignRetryCallback(payClickEvent, sessionId, downloadCallbacks, context, episode, bundle, episodeLoader), bundle, true);
        } else {
            loadPurchaseInfo(context, sessionId, episode, payClickEvent, bundle, downloadCallbacks, episodeLoader);
        }
    }

    /**
     * Continues requireLogin once VipChecker delivers a PayRecord. With a valid VIP record, the
     * server is asked whether the episode is already unlocked, tagged as type 1001. A negative or
     * failed answer re-enters startPurchase through PurchaseRetryCallback. Without a valid record
     * the flow goes straight to startPurchase.
     */
    private static void handleLoginResult(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, DownloadCallbacks downloadCallbacks, Bundle bundle, EpisodeLoader episodeLoader, PayRecord payRecord) {
        if (VipChecker.isVipValid(payRecord)) {
            queryBuyState(context, sessionId, episode.id, episode.index, 1001, new PurchaseRetryCallback(payClickEvent, sessionId, downloadCallbacks, context, episode, bundle, episodeLoader), bundle);
        } else {
            startPurchase(context, sessionId, episode, payClickEvent, bundle, downloadCallbacks, episodeLoader);
        }
    }

    /**
     * Handles the buy-info response from loadPurchaseInfo. On success, with episode info present
     * and callbacks set, it attaches an EpisodeEvent with code 0 carrying that info. It then lets
     * resolveItemType fill the click's discount and dispatches when an option fits. A failure, an
     * empty payload or missing info attaches code 1 with no content instead.
     */
    private static void handleSignResult(DownloadListener downloadListener, DownloadCallbacks downloadCallbacks, ComicDetailEpisodesResult.Episode episode, Bundle bundle, PayClickEvent payClickEvent, Context context, int sessionId, EpisodeLoader episodeLoader, WebResponse response) {
        if (downloadListener != null) {
            downloadListener.onFinish();
        }
        if (response.data != null) {
            BuyEpisodeInfoResult buyEpisodeInfoResult = (BuyEpisodeInfoResult) response.data;
            if (buyEpisodeInfoResult.isSuccess()) {
                BuyEpisodeInfoResult.BuyEpisodeInfo buyEpisodeInfo = buyEpisodeInfoResult.episodeInfo;
                if (buyEpisodeInfo != null) {
                    // With null callbacks a valid result is dropped: nothing is attached and no
                    // purchase is dispatched.
                    if (downloadCallbacks != null) {
                        EpisodeEvent episodeEvent = EpisodeEvent.create(0, episode.id, buyEpisodeInfo, bundle);
                        downloadCallbacks.attachCallback(episodeEvent);
                        PayClickEvent resolvedClick = resolveItemType(payClickEvent, episodeEvent, episode);
                        // Null when no click was passed (as from buy or buyById) or when no
                        // offered option fits, so the flow stops after the info is attached.
                        if (resolvedClick != null) {
                            dispatchPurchase(context, sessionId, episode, resolvedClick, bundle, episodeLoader);
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
        }
        if (downloadCallbacks != null) {
            downloadCallbacks.attachCallback(EpisodeEvent.create(1, episode.id, null, bundle));
        }
    }

    /**
     * Package-level access for the retry callbacks, which finish the session's current listener
     * after a success.
     */
    static DownloadListener getSession(int sessionId) {
        return findSession(sessionId);
    }

    /**
     * Buys with request type 4 for the whole session. The server gets episode_id -1 and the
     * session id as cartoon_id. On success, EpisodeCache.unlockEpisodes is called with the session
     * id alone. The episode id and index only travel into the result events.
     */
    private static void purchaseEpisode(Context context, int sessionId, int episodeId, int episodeIndex, int type2, int discountId, EpisodeLoader episodeLoader, Bundle bundle) {
        DownloadListener listener = findSession(sessionId);
        if (listener != null) {
            listener.onCancel();
        }
        final DownloadListener downloadListener = listener;
        PurchaseRequests.requestBuyEpisode(4, sessionId, discountId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
                if (response.data != null) {
                    EpisodeBuyStatus status = (EpisodeBuyStatus)response.data;
                    if (status.isSuccess()) {
                        EpisodeBuyStatus.VirtualCurrency currency = status.spendVirtualCurrency;
                        if (currency != null && currency.name != null) {
                            AnalyticsEvents.logSpendVirtualCurrency(currency.name, currency.value);
                        }
                        // The unlock here is called without episode ids, unlike the batch and
                        // single-episode paths.
                        EpisodeCache.unlockEpisodes(sessionId);
                        if (episodeLoader != null) {
                            episodeLoader.addObserver(BuyEpisodeSuccessEvent.create(type2, episodeId, episodeIndex, status.message, bundle));
                        }
                    } else {
                        if (episodeLoader != null) {
                            episodeLoader.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, status.errorCode, status.message, bundle));
                        }
                    }
                } else if (episodeLoader != null) {
                    // Code -101 with the request_failed string marks a response with no parsed
                    // payload, the same as in the other request methods.
                    episodeLoader.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, context.getString(R.string.request_failed), bundle));
                }
            }
        });
    }

    /**
     * Buys the episodes listed in episodeIds as one batch request of type 5. The ids are joined
     * with a trailing comma, so {12, 13} becomes "12,13,", and a null or empty array sends an
     * empty string.
     */
    private static void purchaseEpisodes(Context context, int sessionId, int episodeId, int episodeIndex, int[] episodeIds, int type2, int discountId, EpisodeLoader episodeLoader, Bundle bundle) {
        StringBuilder idBuilder = new StringBuilder();
        if (episodeIds != null && episodeIds.length > 0) {
            for (int pid : episodeIds) {
                idBuilder.append(pid);
                idBuilder.append(",");
            }
        }
        DownloadListener listener = findSession(sessionId);
        if (listener != null) {
            listener.onCancel();
        }
        final DownloadListener downloadListener = listener;
        PurchaseRequests.requestBatchPurchase(5, sessionId, idBuilder.toString(), discountId, new ResponseCallback() {
            public void onResponse(WebResponse webResponse) {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
                if (webResponse.data == null) {
                    if (episodeLoader != null) {
                        episodeLoader.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, context.getString(R.string.request_failed), bundle));
                    }
                } else if (((EpisodeBuyStatus) webResponse.data).isSuccess()) {
                    EpisodeBuyStatus.VirtualCurrency spendVirtualCurrency = ((EpisodeBuyStatus) webResponse.data).spendVirtualCurrency;
                    if (!(spendVirtualCurrency == null || spendVirtualCurrency.name == null)) {
                        AnalyticsEvents.logSpendVirtualCurrency(spendVirtualCurrency.name, spendVirtualCurrency.value);
                    }
                    // The cache is updated only for a non-empty id list, but the success event is
                    // sent either way.
                    if (!(episodeIds == null || episodeIds.length <= 0)) {
                        EpisodeCache.unlockEpisodes(sessionId, episodeIds);
                    }
                    if (episodeLoader != null) {
                        episodeLoader.addObserver(BuyEpisodeSuccessEvent.create(type2, episodeId, episodeIndex, ((EpisodeBuyStatus) webResponse.data).message, bundle));
                    }
                } else if (episodeLoader != null) {
                    episodeLoader.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, ((EpisodeBuyStatus) webResponse.data).errorCode, ((EpisodeBuyStatus) webResponse.data).message, bundle));
                }
            }
        });
    }

    /**
     * Sends a purchase where subscriptionType becomes the request's type parameter and verify sets
     * auto_buy to 1. On success, type 3 with a positive endTime records an expiry for the episode,
     * and every other case marks it unlocked. Results go to the executor's addObserver or
     * bindDownloadListener.
     */
    private static void requestPurchase(Context context, int subscriptionType, int sessionId, int episodeId, int episodeIndex, int type2, int discountId, EpisodeLoader executor, Bundle arguments, boolean verify) {
        DownloadListener listener = findSession(sessionId);
        if (listener != null) {
            listener.onCancel();
        }
        final DownloadListener downloadListener = listener;
        PurchaseRequests.requestAutoBuy(subscriptionType, sessionId, episodeId, discountId, new ResponseCallback() {
            public void onResponse(WebResponse webResponse) {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
                if (webResponse.data == null) {
                    if (executor != null) {
                        executor.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, context.getString(R.string.request_failed), arguments));
                    }
                } else if (((EpisodeBuyStatus) webResponse.data).isSuccess()) {
                    EpisodeBuyStatus.VirtualCurrency spendVirtualCurrency = ((EpisodeBuyStatus) webResponse.data).spendVirtualCurrency;
                    if (!(spendVirtualCurrency == null || spendVirtualCurrency.name == null)) {
                        AnalyticsEvents.logSpendVirtualCurrency(spendVirtualCurrency.name, spendVirtualCurrency.value);
                    }
                    // Example: dispatchPurchase maps click type 1000 to subscription type 3. A
                    // response endTime of 3600 then stores that expiry instead of an unlock, while
                    // an endTime of 0 falls back to unlockEpisodes.
                    if (subscriptionType == 3 && ((EpisodeBuyStatus) webResponse.data).endTime > 0) {
                        EpisodeCache.setExpireAt(sessionId, episodeId, ((EpisodeBuyStatus) webResponse.data).endTime);
                    } else {
                        EpisodeCache.unlockEpisodes(sessionId, episodeId);
                    }
                    if (executor != null) {
                        executor.addObserver(BuyEpisodeSuccessEvent.create(type2, episodeId, episodeIndex, ((EpisodeBuyStatus) webResponse.data).message, arguments));
                    }
                } else if (executor != null) {
                    executor.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, ((EpisodeBuyStatus) webResponse.data).errorCode, ((EpisodeBuyStatus) webResponse.data).message, arguments));
                }
            }
        }, verify);
    }

    /**
     * Asks the server whether one episode is unlocked rather than buying it. Only a successful
     * reply that reports the episode unlocked counts as success and updates the cache. A null
     * payload, a server failure and a still-locked episode all report code -101; the last two
     * carry the server's message.
     */
    private static void queryBuyState(Context context, int sessionId, int episodeId, int episodeIndex, int type2, EpisodeLoader executor, Bundle arguments) {
        DownloadListener listener = findSession(sessionId);
        if (listener != null) {
            listener.onCancel();
        }
        final DownloadListener downloadListener = listener;
        PurchaseRequests.requestBuyStatus(episodeId, new ResponseCallback() {
            public void onResponse(WebResponse webResponse) {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
                if (webResponse.data == null) {
                    if (executor != null) {
                        executor.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, context.getString(R.string.request_failed), arguments));
                    }
                } else if (!((UnlockStatusResult) webResponse.data).isSuccess()) {
                    if (executor != null) {
                        executor.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, ((UnlockStatusResult) webResponse.data).message, arguments));
                    }
                } else if (((UnlockStatusResult) webResponse.data).isUnlocked()) {
                    EpisodeCache.unlockEpisodes(sessionId, episodeId);
                    if (executor != null) {
                        executor.addObserver(BuyEpisodeSuccessEvent.create(type2, episodeId, episodeIndex, ((UnlockStatusResult) webResponse.data).message, arguments));
                    }
                } else {
                    if (executor != null) {
                        // A successful reply for a locked episode is also a failure, which sends
                        // PurchaseRetryCallback back to startPurchase.
                        executor.bindDownloadListener(BuyEpisodeFailedEvent.create(type2, episodeId, episodeIndex, -101, ((UnlockStatusResult) webResponse.data).message, arguments));
                    }
                }
            }
        });
    }

    /**
     * Fetches pay info for one episode and hands the response to handleEpisodeDetail, which
     * reports to episodeListener.
     */
    public static void loadEpisodeDetail(Context context, int sessionId, int episodeId, EpisodeListener episodeListener) {
        DownloadListener downloadListener = findSession(sessionId);
        if (downloadListener != null) {
            downloadListener.onCancel();
        }
        PurchaseRequests.requestEpisodeInfo(episodeId, response -> handleEpisodeDetail(downloadListener, sessionId, episodeListener, episodeId, context, response));
    }

    /**
     * Second stage of a buy. An episode without fee info, or not in advance mode, first waits for
     * the session's code from ResultCache (see handleUnlockResult). An advance episode skips
     * straight to fetching buy info. PurchaseRetryCallback also restarts here.
     */
    public static void startPurchase(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, Bundle bundle, DownloadCallbacks downloadCallbacks, EpisodeLoader episodeLoader) {
        ComicDetailEpisodesResult.Episode.FeeInfo feeInfo = episode.feeInfo;
        if (feeInfo == null || !feeInfo.isAdvance()) {
            ResultCache.fetchCode(sessionId, unlockCode -> handleUnlockResult(context, sessionId, episode, payClickEvent, downloadCallbacks, bundle, episodeLoader, unlockCode));
        } else {
            loadPurchaseInfo(context, sessionId, episode, payClickEvent, bundle, downloadCallbacks, episodeLoader);
        }
    }

    /**
     * Without a click, handleSignResult never reaches dispatchPurchase, though the VIP unlock
     * query and the automatic buy can still run.
     */
    public static void buy(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, Bundle bundle, DownloadCallbacks downloadCallbacks) {
        buyEpisode(context, sessionId, episode, bundle, downloadCallbacks, null, null);
    }

    /**
     * Full entry point. If EpisodeCache already allows reading the episode, it is reported through
     * detachCallback with code 0 and the episode_readable text, and nothing is requested.
     * Otherwise the flow continues in requireLogin.
     */
    public static void buyEpisode(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, Bundle bundle, DownloadCallbacks downloadCallbacks, PayClickEvent payClickEvent, EpisodeLoader episodeLoader) {
        if (EpisodeCache.canRead(context, episode)) {
            if (downloadCallbacks != null) {
                downloadCallbacks.detachCallback(ShowContentResultEvent.create(0, episode.id, context.getString(com.sysato.comic.base.payment.R.string.episode_readable), bundle));
                return;
            }
            return;
        }
        // The session listener is cancelled here only when a click started the buy.
        if (payClickEvent != null) {
            DownloadListener listener = findSession(sessionId);
            if (listener != null) {
                listener.onCancel();
            }
        }
        requireLogin(context, sessionId, episode, payClickEvent, bundle, downloadCallbacks, episodeLoader);
    }

    public static void buyById(Context context, int sessionId, int episodeId, Bundle bundle, DownloadCallbacks downloadCallbacks) {
        buyByIdWithCallbacks(context, sessionId, episodeId, bundle, downloadCallbacks, null, null);
    }

    /**
     * Looks the episode up in EpisodeCache by session and id, then runs the same flow as
     * buyEpisode.
     */
    public static void buyByIdWithCallbacks(Context context, int sessionId, int episodeId, Bundle bundle, DownloadCallbacks downloadCallbacks, PayClickEvent payClickEvent, EpisodeLoader episodeLoader) {
        buyEpisode(context, sessionId, EpisodeCache.findById(sessionId, episodeId), bundle, downloadCallbacks, payClickEvent, episodeLoader);
    }

    /**
     * Passes the session to VipChecker with a callback; handleLoginResult picks the next step from
     * the PayRecord it delivers.
     */
    public static void requireLogin(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, Bundle bundle, DownloadCallbacks downloadCallbacks, EpisodeLoader episodeLoader) {
        VipChecker.checkVip(sessionId, payRecord -> handleLoginResult(context, sessionId, episode, payClickEvent, downloadCallbacks, bundle, episodeLoader, payRecord));
    }

    // Routes the click to the matching purchase request by its type code.
    public static void dispatchPurchase(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, Bundle bundle, EpisodeLoader episodeLoader) {
        // A null click, episode or fee info is rejected with an exception rather than reported
        // through the loader.
        if (payClickEvent == null || episode == null || episode.feeInfo == null) {
            throw new IllegalArgumentException("参数错误");
        }
        // Without an access token nothing is sent; the loader receives the click and episode
        // through openEpisodeWith instead.
        if (!UserSession.hasAccessToken()) {
            if (episodeLoader != null) {
                episodeLoader.openEpisodeWith(payClickEvent, episode, bundle);
                return;
            }
            return;
        }
        int type = payClickEvent.type;
        // Types 2, 7, 8 and 10 all end in the loadEpisodes call at the bottom, and any type not
        // listed returns without action.
        if (type != 2) {
            if (type == 1) {
                // Fee type 1 is bought as subscription type 2 and any other fee type as 1. The
                // click's own type goes in as type2 so the result events name the option.
                requestPurchase(context, episode.feeInfo.feeType == 1 ? 2 : 1, sessionId, episode.id, episode.index, type, payClickEvent.discountId, episodeLoader, bundle, false);
                return;
            } else if (type == 3) {
                // Type 3 sends no request; it only asks the loader to open the episode.
                if (episodeLoader != null) {
                    episodeLoader.openEpisode(episode, bundle);
                }
                return;
            } else if (type == 9) {
                requestPurchase(context, 6, sessionId, episode.id, episode.index, type, payClickEvent.discountId, episodeLoader, bundle, false);
                return;
            } else if (type == 1000) {
                requestPurchase(context, 3, sessionId, episode.id, episode.index, type, payClickEvent.discountId, episodeLoader, bundle, false);
                return;
            } else if (type == 5) {
                // The ids come from secondArg only when it holds an int array, which
                // resolveItemType sets to the matched pack's ids. Otherwise null is passed and an
                // empty id string is sent.
                int[] episodeIds = null;
                if (payClickEvent.secondArg instanceof int[]) {
                    episodeIds = (int[]) payClickEvent.secondArg;
                }
                purchaseEpisodes(context, sessionId, episode.id, episode.index, episodeIds, type, payClickEvent.discountId, episodeLoader, bundle);
                return;
            } else if (type == 1001) {
                queryBuyState(context, sessionId, episode.id, episode.index, type, episodeLoader, bundle);
                return;
            } else if (type == 6) {
                purchaseEpisode(context, sessionId, episode.id, episode.index, type, payClickEvent.discountId, episodeLoader, bundle);
                return;
            } else if (!(type == 7 || type == 8 || type == 10)) {
                return;
            }
        }
        if (episodeLoader != null) {
            // A vipType of 1 requests load type 1; every other vipType requests 2.
            episodeLoader.loadEpisodes(payClickEvent.vipType == 1 ? 1 : 2, bundle, payClickEvent);
        }
    }

    /**
     * Fetches the buy info for the episode and continues in handleSignResult; this is also the
     * failure fallback of SignRetryCallback.
     */
    public static void loadPurchaseInfo(Context context, int sessionId, ComicDetailEpisodesResult.Episode episode, PayClickEvent payClickEvent, Bundle bundle, DownloadCallbacks downloadCallbacks, EpisodeLoader episodeLoader) {
        DownloadListener listener = findSession(sessionId);
        if (listener != null) {
            listener.onCancel();
        }
        // The listener cancelled just above is the same one finished when this response arrives.
        PurchaseRequests.requestSignInfo(episode.id, response -> handleSignResult(listener, downloadCallbacks, episode, bundle, payClickEvent, context, sessionId, episodeLoader, response));
    }

    /**
     * Replaces any listener already stored for the id.
     */
    public static void registerSession(int sessionId, DownloadListener listener) {
        synchronized (lock) {
            sessionMap.put(sessionId, listener);
        }
    }

    /**
     * Besides the listeners, also empties EpisodeCache and the codes in ResultCache that
     * startPurchase consults.
     */
    public static void clearSessions() {
        synchronized (lock) {
            sessionMap.clear();
        }
        EpisodeCache.clearAll();
        ResultCache.clearCodes();
    }

    /**
     * Removing an id that was never registered has no effect.
     */
    public static void removeSession(int sessionId) {
        synchronized (lock) {
            sessionMap.remove(sessionId);
        }
    }

    // Fills in the discount for the clicked option from the fetched buy info; null when no option fits.
    private static PayClickEvent resolveItemType(PayClickEvent clickEvent, EpisodeEvent episodeEvent, ComicDetailEpisodesResult.Episode episode) {
        // Mutates and returns the same click object, so dispatchPurchase sends the discount and
        // ids chosen here.
        int[] batchIds;
        if (clickEvent == null) {
            return null;
        }
        switch (clickEvent.type) {
            case 1:
                // For a type 1 click, an advance item's discount wins when present. Otherwise fee
                // type 1 takes the new-subscription discount and fee type 2 the new-unlock
                // discount. Any other fee type yields null, so nothing is dispatched.
                switch (episode.feeInfo.feeType) {
                    case 1:
                        BuyEpisodeInfoResult.AdvanceItem advanceItem = episodeEvent.content.advance;
                        if (advanceItem != null) {
                            clickEvent.discountId = advanceItem.discountId;
                        } else {
                            clickEvent.discountId = episodeEvent.content.newSubscription.discountId;
                        }
                        return clickEvent;
                    case 2:
                        BuyEpisodeInfoResult.AdvanceItem advanceItem2 = episodeEvent.content.advance;
                        if (advanceItem2 != null) {
                            clickEvent.discountId = advanceItem2.discountId;
                        } else {
                            clickEvent.discountId = episodeEvent.content.newUnlock.discountId;
                        }
                        return clickEvent;
                    default:
                        return null;
                }
            case 9:
                // Type 9 follows the same rule, with the new-VIP-free discount as the fallback.
                BuyEpisodeInfoResult.AdvanceItem advanceItem3 = episodeEvent.content.advance;
                if (advanceItem3 != null) {
                    clickEvent.discountId = advanceItem3.discountId;
                } else {
                    clickEvent.discountId = episodeEvent.content.newVipFree.discountId;
                }
                return clickEvent;
            case 6:
                // Only fee type 4 overrides the discount with the total-buy item; other fee types
                // keep whatever discount the click already had.
                if (episode.feeInfo.feeType != 4) {
                    return clickEvent;
                }
                clickEvent.discountId = episodeEvent.content.newTotalBuy.discountId;
                return clickEvent;
            case 5:
                if (clickEvent.secondArg instanceof int[]) {
                    batchIds = (int[]) clickEvent.secondArg;
                } else {
                    batchIds = null;
                }
                BuyEpisodeInfoResult.PackBuyItem[] packBuyItems = episodeEvent.content.packBuyItems;
                // Returns null when the click holds no id array or the info offers no packs.
                if (batchIds == null || packBuyItems == null || packBuyItems.length <= 0) {
                    return null;
                }
                // The first pack with as many episodes as were clicked is taken, and its own ids
                // replace the click's. For example, three clicked ids against packs of sizes 5 and
                // 3 picks the second pack. No match returns null.
                for (BuyEpisodeInfoResult.PackBuyItem packBuyItem : packBuyItems) {
                    if (packBuyItem.episodeIds.length == batchIds.length) {
                        clickEvent.secondArg = packBuyItem.episodeIds;
                        clickEvent.discountId = packBuyItem.discountId;
                        return clickEvent;
                    }
                }
                return null;
            // Every other type, such as 1000 or 1001, passes through with its discount unchanged.
            default:
                return clickEvent;
        }
    }
}
