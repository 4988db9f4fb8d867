/*
 * Adapts an EpisodeLoader to the VIP unlock query that PurchaseFlow.handleLoginResult sends. A
 * failed or still-locked answer restarts the buy at PurchaseFlow.startPurchase with the same
 * stored arguments. A success finishes the session's listener when a click started the buy, then
 * reports code 1 with the episode_unlocked text. The other loader methods are empty because
 * queryBuyState only calls these two.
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

class PurchaseRetryCallback implements EpisodeLoader {
    final DownloadCallbacks callback;
    final Context context;
    final Bundle bundle;
    final ComicDetailEpisodesResult.Episode episode;
    final EpisodeLoader loader;
    final PayClickEvent payClick;
    /**
     * Arguments captured at construction so a retry can replay startPurchase exactly.
     */
    final int sessionId;

    @Override
    public void bindDownloadListener(BuyEpisodeFailedEvent failedEvent) {
        // Passes the caller's loader, not this callback, so the restarted flow reports to the
        // original listener.
        PurchaseFlow.startPurchase(this.context, this.sessionId, this.episode, this.payClick, this.bundle, this.callback, this.loader);
    }

    @Override
    public void openEpisode(ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
    }

    @Override
    public void loadEpisodes(int type, Bundle bundle, PayClickEvent payClickEvent) {
    }

    PurchaseRetryCallback(PayClickEvent payClick, int sessionId, DownloadCallbacks callback, Context context, ComicDetailEpisodesResult.Episode episode, Bundle bundle, EpisodeLoader loader) {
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
        if (this.payClick != null) {
            // Looked up at success time rather than captured, so this is whichever listener the
            // session holds now.
            DownloadListener listener = PurchaseFlow.getSession(this.sessionId);
            if (listener != null) {
                listener.onFinish();
            }
        }
        if (this.callback != null) {
            this.callback.detachCallback(ShowContentResultEvent.create(1, this.episode.id, this.context.getString(R.string.episode_unlocked), this.bundle));
        }
    }

    @Override
    public void openEpisodeWith(PayClickEvent payClick, ComicDetailEpisodesResult.Episode episode, Bundle bundle) {
    }
}
