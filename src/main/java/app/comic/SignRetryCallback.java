/*
 * Adapts an EpisodeLoader to the automatic buy that PurchaseFlow.handleUnlockResult sends when
 * ResultCache yields code 1. A failed buy falls back to PurchaseFlow.loadPurchaseInfo with the
 * stored arguments. A success finishes the session's listener when a click started the buy, then
 * reports code 2 with the auto_buy_succeeded text. The remaining loader methods are empty because
 * requestPurchase only calls these two.
 */
package app.comic;

import android.content.Context;
import android.os.Bundle;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.ShowContentResultEvent;

import app.episode.pay.PayClickEvent;

import comic.detail.callbacks.DownloadCallbacks;
import comic.detail.callbacks.DownloadListener;
import comic.detail.callbacks.EpisodeLoader;

import com.sysato.comic.base.payment.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;

class SignRetryCallback implements EpisodeLoader {
    final DownloadCallbacks callback;
    final Context context;
    final Bundle bundle;
    final ComicDetailEpisodesResult.Episode episode;
    final EpisodeLoader loader;
    final PayClickEvent payClick;
    final int sessionId;

    @Override
    public void openEpisode(ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
    }

    @Override
    public void loadEpisodes(int type, Bundle bundle, PayClickEvent payClickEvent) {
    }

    @Override
    public void bindDownloadListener(BuyEpisodeFailedEvent failedEvent) {
        // The failure event's code and message are ignored; every failure, including a response
        // with no payload, leads to the same fallback.
        PurchaseFlow.loadPurchaseInfo(this.context, this.sessionId, this.episode, this.payClick, this.bundle, this.callback, this.loader);
    }

    SignRetryCallback(PayClickEvent payClick, int sessionId, DownloadCallbacks callback, Context context, ComicDetailEpisodesResult.Episode episode, Bundle bundle, EpisodeLoader loader) {
        this.payClick = payClick;
        this.sessionId = sessionId;
        this.callback = callback;
        this.context = context;
        this.episode = episode;
        this.bundle = bundle;
        this.loader = loader;
    }

    @Override
    public void addObserver(BuyEpisodeSuccessEvent successEvent) {
        // The current listener is finished only for click-driven buys; requestPurchase has already
        // finished the one it captured before sending.
        if (this.payClick != null) {
            DownloadListener listener = PurchaseFlow.getSession(this.sessionId);
            if (listener != null) {
                listener.onFinish();
            }
        }
        if (this.callback != null) {
            // Code 2 sets this auto-buy success apart from the code 1 of PurchaseRetryCallback and
            // the code 0 for an already readable episode.
            this.callback.detachCallback(ShowContentResultEvent.create(2, this.episode.id, this.context.getString(R.string.auto_buy_succeeded), this.bundle));
        }
    }

    @Override
    public void openEpisodeWith(PayClickEvent payClick, ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
    }
}
