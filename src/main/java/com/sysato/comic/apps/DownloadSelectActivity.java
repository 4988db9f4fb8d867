package com.sysato.comic.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.ProfileResponse;
import app.account2.UserSession;

import adapter.EpisodeSelectionAdapter;

import view.FrameAnimationView;

import app.api2.EpisodeApi;

import app.args.ActivityExtras;

import app.billing.ReadBaseActivity;

import org.greenrobot.eventbus.Subscribe;

import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.download.R;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ServiceError;
import com.bravovio.web.WebResponse;

import access.AccessChecker;

import app.dialog4.ViewDialogFragment;

import app.download3.DownloadStore;
import app.download3.StorageInfo;

import episodes.EpisodeListCallback;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import api.RequestCodes;

import org.greenrobot.eventbus.ThreadMode;

import extras.PageSource;

import app.episode.pay.PayClickEvent;

import permission.PermissionUtils;

import purchase.BatchBuyResult;

import app.download.DownloadPrefs;

import com.sysato.comic.page.lifecycle.PageObserver;

import app.dialog4.CancelableDialogFragment;
import app.dialog4.PayOptionsView;

import app.account.AccountApi;

import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;

/**
 * 进入下载选集页面
 */
public class DownloadSelectActivity extends ReadBaseActivity implements PermissionUtils.PermissionCallback, EpisodeListCallback, PageSource {

    /**
     * 剧集总数
     */
    private int episodeCount = 0;

    /**
     * The work's id, from the cartoon_id extra.
     */
    private int comicId;

    /**
     * 剧集页数
     */
    private int pageCount;

    /**
     * 剧集排序方式
     */
    private boolean ascending = true;

    private TextView sizeText;
    private TextView sortButton;
    /**
     * Holds one tab per page of 100 episodes; each tab's view id is its page index, which
     * pageClickListener reads back, so child position, view id and pageIndex must stay equal.
     */
    private LinearLayout episodeGrid;
    private RecyclerView episodeRecycler;
    /**
     * Shows either a LoadingView or an error view with a retry button, in place of
     * episodeRecycler, as decided by updateLoadingState.
     */
    private LinearLayout loadingContainer;
    private TextView summaryText;
    /**
     * Besides starting or cancelling whole-work selection, the text on this button is the only
     * record of select-all mode, read by isSelectAllShown.
     */
    private TextView payButton;
    /**
     * Added at runtime beside the pay button in initViews8 and shown only while requestPageLoad's
     * whole-range load is pending.
     */
    private FrameAnimationView progressView;
    private TextView downloadButton;
    private TextView selectAllButton;
    /**
     * Icon pair for selectAllButton: selectAllIcon goes with the download_select_page text and
     * deselectAllIcon with the other text, and each place that changes the text sets the matching
     * icon.
     */
    private Drawable selectAllIcon;
    private Drawable deselectAllIcon;
    private TextView freeSpaceText;
    private TextView usedSpaceText;


    /**
     * 显示剧集的适配器
     */
    private EpisodeSelectionAdapter downloadAdapter;

    /**
     * 排序方式
     */
    private Drawable sortAscIcon;
    private Drawable sortDescIcon;

    /**
     * 当前剧集页面
     */
    private int pageIndex = 0;

    /**
     * 当前剧集起始位置
     */
    private int pageStart = 1;

    /**
     * 拉取分页剧集中
     */
    private boolean loadingPage = false;

    /**
     * 缓存页面的剧集信息
     */
    private Episode[] episodeArray;

    /**
     * 等待获取详情
     */
    private boolean waitingDetail = false;

    /**
     * 选中的剧集列表
     */
    private ArrayList selectedEpisodes;

    /**
     * 弹出购买界面
     */
    private PayOptionsView payDialog;

    /**
     * 获得折扣信息
     */
    private BatchBuyResult payInfo;

    /**
     * 剧集异常
     */
    private EmptyLayoutView emptyLayout;

    /**
     * 请求账户余额
     */
    private boolean balanceRequested = false;

    /**
     * Totals over selectedEpisodes that have a feeInfo whose status is false. Episodes whose
     * feeInfo.isAdvance() is true count in the paid fields and the rest in the unpaid fields;
     * episodeCount and totalPrice cover both. Example: selected fees 10 (not advance), 20
     * (advance) and 30 with status true give episodeCount 2, totalPrice 30, unpaid 1 for 10, paid
     * 1 for 20.
     */
    private static class PriceSummary {
        public int episodeCount = 0;
        public int totalPrice = 0;
        public int unpaidCount = 0;
        public int unpaidPrice = 0;
        public int paidCount = 0;
        public int paidPrice = 0;
    }

    /**
     * Pricing the pay dialog offers. It is handed to the dialog with setPayType and read back from
     * the pay button's tag on click: NONE and CONSUME_DISCOUNT send event type 5 with the selected
     * ids, TOTAL_EPISODE sends type 6 with no ids.
     */
    public enum PayType {
        NONE,
        TOTAL_EPISODE,
        CONSUME_DISCOUNT
    }

    /**
     * Spreads `spacing` over a grid so every column gets the same total horizontal inset. With
     * includeEdge, the outer edges get the full spacing too; without it, only the gaps between
     * items do.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            // The column comes from the adapter position modulo spanCount, so this assumes every
            // item spans one column and items fill rows left to right.
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            int columns = this.spanCount;
            int column = childAdapterPosition % columns;
            if (this.includeEdge) {
                int space = this.spacing;
                // Worked example with 4 columns and spacing 8: columns 0 to 3 get left/right 8/2,
                // 6/4, 4/6, 2/8, so each gap between neighbours is 2+6, 4+4 or 6+2, which is 8,
                // and both outer edges are 8.
                rect.left = space - ((column * space) / columns);
                rect.right = ((column + 1) * space) / columns;
                // Only the first row gets a top inset here; every row gets a bottom inset, so each
                // gap between rows is exactly one spacing.
                if (childAdapterPosition < columns) {
                    rect.top = space;
                }
                rect.bottom = space;
            } else {
                int space = this.spacing;
                // Without edges, 4 columns and spacing 8 give left/right 0/6, 2/4, 4/2, 6/0, so
                // the outer edges are 0 and each inner gap is still 8.
                rect.left = (column * space) / columns;
                rect.right = space - (((column + 1) * space) / columns);
                // The top inset goes on every row but the first, which keeps the first row flush
                // with the top.
                if (childAdapterPosition >= columns) {
                    rect.top = space;
                }
            }
        }
    }

    /**
     * Handles the three download-update broadcasts, but only those whose download_detail_info
     * extra equals comicId. An intent with an episode id refreshes that one item's state in the
     * adapter; an intent without one (episode id -1) rebuilds the current page from the full
     * cached list and closes the loading dialog.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("download_update_comic_broadcast".equals(action)
                    || "download_update_book_broadcast".equals(action)
                    || "download_update_audio_book_broadcast".equals(action)) {
                // Intents for other works, or ones with no detail extra (default -1), fall through
                // with no effect.
                if (intent.getIntExtra("download_detail_info", -1) == comicId) {
                    int episodeId = intent.getIntExtra("download_episode_id", -1);
                    if (episodeId != -1) {
                        int state = intent.getIntExtra("download_episode_status", -1);
                        if (downloadAdapter != null) {
                            downloadAdapter.refreshItemStates(episodeId, state);
                        }
                    } else {
                        // Rebuild order: take the full list, drop indices beyond episodeCount,
                        // copy cached download states onto the episodes, then cut out the current
                        // page and hand it to the adapter.
                        ArrayList list = getEpisodeList();
                        list = filterAvailable(list);
                        applyPurchaseState(list);
                        applyPageEpisodes(list);
                        downloadAdapter.setEpisodes(episodeArray);
                        // Closes the non-cancelable loading dialog that startDownload or
                        // downloadAll opened before starting the save thread.
                        dismissDialog("show_loading");

                        ToastUtils.showShort(getString(R.string.download_list_updated));
                    }
                }
            }
        }
    };

    @Override
    protected Fragment createDialogFragment(String tag) {
        if ("show_loading".equals(tag)) {
            DialogFragment newInstance = new CancelableDialogFragment();
            newInstance.setCancelable(false);
            return newInstance;
        }
        return super.createDialogFragment(tag);
    }

    @Override
    protected View createDialogView(String tag) {
        // Shown by showPayOptions when the first selected episode has fee type 4 and isAllSelected
        // is false; confirming selects everything through reloadEpisodes, and cancelling only
        // closes the dialog.
        if ("must_buy_all_episode_dialog".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.download_must_buy_all);
            view.setConfirmText(R.string.download_load_all);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog("must_buy_all_episode_dialog");
                    reloadEpisodes();
                }
            });
            view.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog("must_buy_all_episode_dialog");
                }
            });
            return view;
        } else if ("unsupported_dialog".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.download_unsupported);
            view.setConfirmText(com.sysato.comic.base.ui.R.string.f);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog("unsupported_dialog");
                }
            });
            view.setCancelViewVisible(false);
            return view;
        }
        return super.createDialogView(tag);
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("download.0.0");
    }

    /**
     * Sets loadingPage before the request so that onEpisodesLoaded accepts the result for this
     * page; called after a purchase succeeds so the page's fee states are reloaded.
     */
    private void loadPage(int index) {
        loadingPage = true;
        EpisodeCache.loadRange(comicId, episodeCount, pageStart, getPageSize(index), this);
        updateLoadingState();
    }

    /*
     *
     * 选中预购剧集
     * */
    private int[] getSelectedIds() {
        // Returns null when no purchase session exists; otherwise the ids follow the order of
        // selectedEpisodes. The result goes into PayClickEvent.secondArg for the per-episode pay
        // types.
        int[] selectedIds = null;
        if (selectedEpisodes != null) {
            int size = selectedEpisodes.size();
            selectedIds = new int[size];
            for (int i = 0; i < size; i++) {
                selectedIds[i] = ((Episode) (selectedEpisodes.get(i))).id;
            }
        }
        return selectedIds;
    }

    @Override
    protected void buyDiscountEpisode(int id, int index) {
        // Returns an open pay dialog to state 0, the state showPayDialog opens it in, and requests
        // pay info again so its prices can be refilled.
        if (payDialog != null && payDialog.isShown()) {
            payDialog.setState(0);
        }
        fetchPayInfo();
    }

    @Override
    protected void onRechargeRequired(BuyEpisodeFailedEvent event) {
        super.onRechargeRequired(event);
        dismissBuyDialog();
        showBuyEpisodeFail(event.message, event.episodeId);
    }

    @Override
    protected void onCheckAutoBuy(BuyEpisodeSuccessEvent event) {
        super.onCheckAutoBuy(event);
        payDialog = null;
        selectedEpisodes = null;
        dismissBuyDialog();
        loadPage(pageIndex);
        ToastUtils.showShort(getString(R.string.I));
        registerBalanceListener();
        downloadAll();
    }

    private void fetchPayInfo() {
        // The request goes through helper, which initAfterDetail sets up with initHelper and
        // onDestroy releases, so this must not run before initAfterDetail.
        EpisodeApi.loadCartoonInfo(comicId, helper);
    }

    private PriceSummary calcPriceSummary() {
        // Returns all zeros when there is no purchase session. Episodes with no feeInfo or with
        // status true add nothing.
        PriceSummary summary = new PriceSummary();
        if (selectedEpisodes != null) {
            for (int i = 0; i < selectedEpisodes.size(); i++) {
                Episode episode = (Episode) selectedEpisodes.get(i);
                Episode.FeeInfo feeInfo = episode.feeInfo;
                if (feeInfo != null && !feeInfo.status) {
                    summary.episodeCount++;
                    summary.totalPrice += feeInfo.fee;
                    if (feeInfo.isAdvance()) {
                        summary.paidCount++;
                        summary.paidPrice += episode.feeInfo.fee;
                    } else {
                        summary.unpaidCount++;
                        summary.unpaidPrice += episode.feeInfo.fee;
                    }
                }
            }
        }
        return summary;
    }

    /**
     * Picks the largest discount among the tiers whose episodesCount threshold `count` reaches,
     * truncated to int, or 0 when results is null or no tier applies. Example: price 1000, count
     * 12, tiers (10 episodes, rate 0.1) and (20 episodes, rate 0.2): only the first tier
     * qualifies, giving 100.
     */
    private int calcDiscountAmount(int price, int count, BatchBuyResult.BatchResult[] results) {
        int discountAmount = 0;
        if (results != null) {
            for (BatchBuyResult.BatchResult batchResult : results) {
                if (count >= batchResult.episodesCount) {
                    int discount = (int) (price * batchResult.getDiscountRate());
                    if (discount > discountAmount) {
                        discountAmount = discount;
                    }
                }
            }
        }
        return discountAmount;
    }

    /**
     * Each call builds a new PayOptionsView and hosts it in a ViewDialogFragment tagged
     * "download_buy_dialog", the tag dismissBuyDialog looks up. Backing out ends the purchase
     * session by clearing payDialog and selectedEpisodes.
     */
    private void showPayDialog() {
        payDialog = new PayOptionsView(this);
        final ViewDialogFragment dialog = ViewDialogFragment.newInstance();
        dialog.setContentView(payDialog);
        payDialog.setPayBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog = null;
                selectedEpisodes = null;
                dialog.dismissAllowingStateLoss();
            }
        });
        payDialog.setErrorClickListener(new View.OnClickListener() {
            // Retry after an error: in select-all mode the whole range is loaded again, since the
            // price depends on it; otherwise only pay info is fetched again.
            @Override
            public void onClick(View view) {
                payDialog.setState(0);
                if (isSelectAllShown()) {
                    requestPageLoad();
                } else {
                    fetchPayInfo();
                }
            }
        });
        // The dialog opens in state 0; showPayOptions moves it to 1 after filling the content, and
        // the error paths set 2.
        payDialog.setState(0);
        dialog.show(getSupportFragmentManager(), "download_buy_dialog");
    }

    /**
     * Prices fee types 2 and 7. The VIP discount applies only to the advance part and the batch
     * tier discount only to the non-advance part; the full-work price then replaces the total when
     * it is lower and everything is selected, and a consume ticket wins when it gives a strictly
     * lower price. Example: non-advance 5 episodes for 500, advance 200, VIP rate 0.2, tier (5,
     * 0.1) gives 450 + 160 = 610; with no full price and a ticket rate of 0.3, the ticket total is
     * 350 + 140 = 490, so CONSUME_DISCOUNT at 490.
     */
    private void setupVipFree(final BatchBuyResult.BatchBuyData payInfo, final Episode firstEpisode, boolean allSelected) {
        PayType payType = PayType.NONE;
        PriceSummary summary = calcPriceSummary();
        int unpaidPrice = summary.unpaidPrice;
        int paidPrice = summary.paidPrice;

        boolean fullEpisodeDiscount = false;
        int vipDiscount = 0;
        int unpaidEpisodeDiscount = 0;
        int unpaidPriceAfter = 0;
        int paidPriceAfter = 0;
        int consumeUnpaidDiscount = 0;
        int consumePaidDiscount = 0;
        int finalPrice = 0;

        if (payInfo != null) {
            // Which VIP check applies depends on the first episode: feeVipType 1 uses
            // UserSession.isVip(), any other value uses isAudioVip().
            boolean isVip = firstEpisode.feeInfo.feeVipType == 1 ? UserSession.isVip() : UserSession.isAudioVip();
            if (isVip) {
                vipDiscount = (int) (paidPrice * payInfo.getVipDiscountRate());
            }
            unpaidEpisodeDiscount = calcDiscountAmount(unpaidPrice, summary.unpaidCount, payInfo.batchResults);
            unpaidPriceAfter = unpaidPrice - unpaidEpisodeDiscount;
            paidPriceAfter = paidPrice - vipDiscount;
            finalPrice = unpaidPriceAfter + paidPriceAfter;

            // The full-work price is used only when it is positive, lower than the computed price
            // and isAllSelected reported every charged episode selected.
            fullEpisodeDiscount = (payInfo.fullPrice > 0 && finalPrice > payInfo.fullPrice && allSelected) ? true : false;
            if (fullEpisodeDiscount) {
                payType = PayType.TOTAL_EPISODE;
                unpaidEpisodeDiscount = unpaidPrice - payInfo.fullPrice;
                finalPrice = payInfo.fullPrice;
                paidPriceAfter = 0;
            }
            // Without a consume ticket, payPrice stays totalPrice, the undiscounted sum, so the
            // check below can only switch to CONSUME_DISCOUNT when a ticket exists or finalPrice
            // is above that sum.
            int payPrice = summary.totalPrice;
            if (payInfo.consumeTicket != null) {
                consumeUnpaidDiscount = (int) (unpaidPrice * payInfo.consumeTicket.getDiscountRate());
                consumePaidDiscount = (int) (paidPrice * payInfo.consumeTicket.getDiscountRate());
                unpaidPriceAfter = unpaidPrice - consumeUnpaidDiscount;
                paidPriceAfter = paidPrice - consumePaidDiscount;
                payPrice = unpaidPriceAfter + paidPriceAfter;
            }
            if (finalPrice > payPrice) {
                payType = PayType.CONSUME_DISCOUNT;
                finalPrice = payPrice;
            }
        } else {
            // With no pay info there are no discounts: the final price is the raw sum and the type
            // stays NONE.
            finalPrice = unpaidPrice + paidPrice;
        }

        String payContent;
        // Text choice: both groups present gives the split text with counts and prices; only
        // advance episodes gives the advance text; any other case, including no non-advance
        // episode, shows the work title with the selected count.
        if (summary.unpaidCount > 0 && summary.paidCount > 0) {
            payContent = getString(R.string.download_pay_split, summary.unpaidCount, unpaidPriceAfter, summary.paidCount, paidPriceAfter);
        } else if (summary.unpaidCount <= 0 && summary.paidCount > 0) {
            payContent = getString(R.string.download_pay_advance, summary.paidCount, paidPriceAfter);
        } else {
            payContent = "《" + comicInfo.title + "》 " + getString(R.string.download_pay_count, selectedEpisodes.size());
        }
        payDialog.setPayContent(payContent);
        payDialog.setFinalPrice(finalPrice);
        // The VIP-free offer is shown only when no advance episode is in the selection.
        if (summary.paidCount == 0) {
            payDialog.setVipFree(firstEpisode.feeInfo.feeVipType);
        }
        payDialog.setOriginalPrice(unpaidPrice + paidPrice);

        // A ticket price shows the ticket's discount and the ticket total; any other type shows
        // the full-work flag and the tier or full-work discount.
        if (payType == PayType.CONSUME_DISCOUNT) {
            payDialog.setDiscount(payInfo.consumeTicket.discount, consumeUnpaidDiscount + consumePaidDiscount);
        } else {
            payDialog.setCouponCount(fullEpisodeDiscount, unpaidEpisodeDiscount);
        }

        payDialog.setMiliBalance(UserSession.getInstance().balance);
        // Balance sufficiency is judged against the final price chosen above.
        payDialog.setMiliEnough(UserSession.getInstance().balance >= finalPrice);
        payDialog.setPayType(payType);

        payDialog.setBuyMiliClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.mili_balance.0", null);
                showPurchaseDialog(0, "source_download_select_mili", SpmReporter.buildMainSpm("download.mili_balance.0"));
            }
        });

        payDialog.setVipFreeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.vip_free.0", null);
                dismissBuyDialog();
                int type = firstEpisode.feeInfo.feeVipType != 1 ? 2 : 1;
                showPurchaseDialog(type, "source_download_select_vip", SpmReporter.buildMainSpm("download.vip_free.0"));
            }
        });

        payDialog.setPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay type comes from the button's tag, not from the local payType; a tag that
                // is not a PayType, null included, makes the click do nothing.
                Object tag = view.getTag();
                if (!(tag instanceof PayType)) {
                    return;
                }

                PayType type = (PayType) tag;
                PayClickEvent event = new PayClickEvent();
                switch (type) {
                    case NONE: {
                        event.type = 5;
                        event.secondArg = getSelectedIds();
                        break;
                    }
                    case TOTAL_EPISODE: {
                        event.type = 6;
                        break;
                    }
                    case CONSUME_DISCOUNT: {
                        event.type = 5;
                        event.secondArg = getSelectedIds();
                        if (payInfo != null && payInfo.consumeTicket != null) {
                            event.discountId = payInfo.consumeTicket.id;
                        }
                        break;
                    }
                }
                // Every branch buys through the first selected episode's id; the event carries the
                // per-episode ids or the work-wide type.
                purchaseWithRequest(firstEpisode.id, event);
            }
        });
    }

    /**
     * Prices fee type 4, which is sold only as the whole work: the price is onlyForFullPrice less
     * any ticket discount. Example: onlyForFullPrice 800 with a ticket rate of 0.25 gives a
     * discount of 200 and a final price of 600. payInfo must be non-null here.
     */
    private void setupMiliPay(final BatchBuyResult.BatchBuyData payInfo, final Episode firstEpisode) {
        int fullPriceAfter = 0;
        int discount = 0;
        BatchBuyResult.ConsumeTicket ticket = payInfo.consumeTicket;
        if (ticket != null) {
            discount = (int) (payInfo.onlyForFullPrice * ticket.getDiscountRate());
        }
        fullPriceAfter = payInfo.onlyForFullPrice - discount;

        String payContent = "《" + comicInfo.title + "》 " + getString(R.string.download_pay_count, selectedEpisodes.size());
        payDialog.setPayContent(payContent);
        if (payInfo.consumeTicket != null) {
            payDialog.setDiscount(payInfo.consumeTicket.discount, discount);
        }
        payDialog.setFinalPrice(fullPriceAfter);

        payDialog.setMiliBalance(UserSession.getInstance().balance);
        payDialog.setMiliEnough(UserSession.getInstance().balance >= payInfo.onlyForFullPrice);
        payDialog.setBuyMiliClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.mili_balance.0", null);
                showPurchaseDialog(0, "source_download_select_mili", SpmReporter.buildMainSpm("download.mili_balance.0"));
            }
        });

        payDialog.setPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayClickEvent event = new PayClickEvent();
                event.type = 6;
                // The ticket id is sent only when the ticket gives a discount above zero.
                if (payInfo.consumeTicket != null && payInfo.consumeTicket.getDiscountRate() > 0.0F) {
                    event.discountId = payInfo.consumeTicket.id;
                }
                purchaseWithRequest(firstEpisode.id, event);
            }
        });
    }

    /**
     * Prices fee type 1. Unlike setupVipFree, the VIP discount applies to both groups, and the
     * batch tier is measured on the non-advance price after VIP. Example: non-advance 10 episodes
     * for 1000, advance 100, VIP rate 0.1 gives 900 and 90; tier (10, 0.1) on 900 takes 90, so 810
     * + 90 = 900; with no ticket, extraTotal is 1100 and the type stays NONE at 900.
     */
    private void setupPayOptions(final BatchBuyResult.BatchBuyData payInfo, final Episode firstEpisode, boolean allSelected) {
        PayType payType = PayType.NONE;
        PriceSummary summary = calcPriceSummary();
        int unpaidPrice = summary.unpaidPrice;
        int paidPrice = summary.paidPrice;

        boolean fullEpisodeDiscount = false;
        int vipDiscount = 0;
        int paidVipDiscount = 0;
        int discountAmount = 0;
        int unpaidPriceAfter = 0;
        int paidPriceAfter = 0;
        int finalPrice = 0;

        int consumeUnpaidDiscount = 0;
        int consumePaidDiscount = 0;

        if (payInfo != null) {
            boolean isVip = firstEpisode.feeInfo.feeVipType == 1 ? UserSession.isVip() : UserSession.isAudioVip();
            if (isVip) {
                vipDiscount = (int) (unpaidPrice * payInfo.getVipDiscountRate());
                paidVipDiscount = (int) (paidPrice * payInfo.getVipDiscountRate());
            }
            int unpaidAfterVip = unpaidPrice - vipDiscount;
            // The tier is tested on the non-advance count only, so advance episodes never help
            // reach a tier.
            discountAmount = calcDiscountAmount(unpaidAfterVip, summary.unpaidCount, payInfo.batchResults);
            unpaidPriceAfter = unpaidAfterVip - discountAmount;
            paidPriceAfter = paidPrice - paidVipDiscount;
            finalPrice = unpaidPriceAfter + paidPriceAfter;

            fullEpisodeDiscount = (payInfo.fullPrice > 0 && finalPrice > payInfo.fullPrice && allSelected) ? true : false;
            // On the full-work price both VIP discounts are zeroed so the dialog shows only the
            // full-work discount, and the tier amount becomes the difference to the non-advance
            // price.
            if (fullEpisodeDiscount) {
                payType = PayType.TOTAL_EPISODE;
                discountAmount = unpaidPrice - payInfo.fullPrice;
                finalPrice = payInfo.fullPrice;

                vipDiscount = 0;
                paidVipDiscount = 0;
                paidPriceAfter = 0;
            }

            int extraTotal = summary.totalPrice;
            if (payInfo.consumeTicket != null) {
                consumeUnpaidDiscount = (int) (unpaidPrice * payInfo.consumeTicket.getDiscountRate());
                consumePaidDiscount = (int) (paidPrice * payInfo.consumeTicket.getDiscountRate());
                unpaidPriceAfter = unpaidPrice - consumeUnpaidDiscount;
                paidPriceAfter = paidPrice - consumePaidDiscount;
                extraTotal = unpaidPriceAfter + paidPriceAfter;
            }
            // As in setupVipFree, a consume ticket replaces the price only when its total is
            // strictly lower.
            if (finalPrice > extraTotal) {
                payType = PayType.CONSUME_DISCOUNT;
                finalPrice = extraTotal;
            }
        } else {
            finalPrice = unpaidPrice + paidPrice;
        }

        String payContent;
        if (summary.unpaidCount > 0 && summary.paidCount > 0) {
            payContent = getString(R.string.download_pay_split, summary.unpaidCount, unpaidPriceAfter, summary.paidCount, paidPriceAfter);
        } else if (summary.unpaidCount <= 0 && summary.paidCount > 0) {
            payContent = getString(R.string.download_pay_advance, summary.paidCount, paidPriceAfter);
        } else {
            payContent = "《" + comicInfo.title + "》 " + getString(R.string.download_pay_count, selectedEpisodes.size());
        }
        payDialog.setPayContent(payContent);
        payDialog.setFinalPrice(finalPrice);
        payDialog.setOriginalPrice(unpaidPrice + paidPrice);

        if (payType == PayType.CONSUME_DISCOUNT) {
            payDialog.setDiscount(payInfo.consumeTicket.discount, consumeUnpaidDiscount + consumePaidDiscount);
        } else {
            // The VIP line shows the sum of both VIP discounts, zero when the full-work price or a
            // non-VIP user applies.
            payDialog.setVipPrice(vipDiscount + paidVipDiscount, firstEpisode.feeInfo.feeVipType);
            payDialog.setCouponCount(fullEpisodeDiscount, discountAmount);
        }

        payDialog.setMiliBalance(UserSession.getInstance().balance);
        payDialog.setMiliEnough(UserSession.getInstance().balance >= finalPrice);
        payDialog.setPayType(payType);

        payDialog.setBuyMiliClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.mili_balance.0", null);
                showPurchaseDialog(0, "source_download_select_mili", SpmReporter.buildMainSpm("download.mili_balance.0"));
            }
        });

        payDialog.setBuyVipClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.vip_discount.0", null);
                dismissBuyDialog();
                int type = firstEpisode.feeInfo.feeVipType != 1 ? 2 : 1;
                showPurchaseDialog(type, "source_download_select_vip", SpmReporter.buildMainSpm("download.vip_discount.0"));
            }
        });

        payDialog.setPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object type = view.getTag();
                if (!(type instanceof PayType)) {
                    return;
                }
                PayType payType = (PayType) type;


                PayClickEvent event = new PayClickEvent();
                switch (payType) {
                    case NONE: {
                        event.type = 5;
                        event.secondArg = getSelectedIds();
                        break;
                    }
                    case TOTAL_EPISODE: {
                        event.type = 6;
                        break;
                    }
                    case CONSUME_DISCOUNT: {
                        event.type = 5;
                        event.secondArg = getSelectedIds();
                        if (payInfo != null && payInfo.consumeTicket != null) {
                            event.discountId = payInfo.consumeTicket.id;
                        }
                        break;
                    }
                }
                purchaseWithRequest(firstEpisode.id, event);
            }
        });
    }

    /**
     * Fee type 3 shows no price. The pay button closes the dialog and opens the VIP purchase flow,
     * with type 1 for feeVipType 1 and 2 otherwise.
     */
    private void setupVipPay(final Episode episode) {
        String payContent = "《" + comicInfo.title + "》 " + getString(R.string.download_pay_count, selectedEpisodes.size());
        payDialog.setPayContent(payContent);
        payDialog.setVipExclusive(episode.feeInfo.feeVipType);
        payDialog.setFinalString(R.string.v);
        if (episode.feeInfo.feeVipType == 1) {
            payDialog.setPayBtnText(com.bravovio.comic.base.res.R.string.h1);
        } else {
            payDialog.setPayBtnText(com.bravovio.comic.base.res.R.string.j1);
        }
        payDialog.setPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.buy_vip.0", null);
                dismissBuyDialog();
                int type = episode.feeInfo.feeVipType != 1 ? 2 : 1;
                showPurchaseDialog(type, "source_download_pay_btn_buy_vip", SpmReporter.buildMainSpm("download.buy_vip.0"));
            }
        });
    }

    /**
     * Fee type 5 uses the same VIP purchase button as setupVipPay but fills the dialog with
     * setVipFirst.
     */
    private void setupVipFirst(final Episode firstEpisode) {
        String payContent = "《" + comicInfo.title + "》 " + getString(R.string.download_pay_count, selectedEpisodes.size());
        payDialog.setPayContent(payContent);
        payDialog.setVipFirst(firstEpisode.feeInfo.feeVipType);
        payDialog.setFinalString(R.string.v);
        if (firstEpisode.feeInfo.feeVipType == 1) {
            payDialog.setPayBtnText(com.bravovio.comic.base.res.R.string.h1);
        } else {
            payDialog.setPayBtnText(com.bravovio.comic.base.res.R.string.j1);
        }
        payDialog.setPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("download.buy_vip.0", null);
                dismissBuyDialog();
                int type = firstEpisode.feeInfo.feeVipType != 1 ? 2 : 1;
                showPurchaseDialog(type, "source_download_pay_btn_buy_vip", SpmReporter.buildMainSpm("download.buy_vip.0"));
            }
        });
    }

    /**
     * Requires selectedEpisodes to hold at least one episode; the first episode's fee type decides
     * the layout for the whole selection. An open dialog is reused, so a refresh after new pay
     * info rewrites its content in place. A fee type outside 1 to 5 and 7 leaves the content as it
     * was but still sets state 1.
     */
    private void showPayOptions(BatchBuyResult.BatchBuyData payInfo) {
        Episode firstEpisode = (Episode) selectedEpisodes.get(0);
        boolean allSelected = isAllSelected();
        if (firstEpisode.feeInfo.feeType == 4 && !allSelected) {
            showDialog("must_buy_all_episode_dialog");
            return;
        }
        if (payDialog == null || !payDialog.isShown()) {
            showPayDialog();
        }

        switch (firstEpisode.feeInfo.feeType) {
            case 1:
                setupPayOptions(payInfo, firstEpisode, allSelected);
                break;
            case 2:
            case 7:
                setupVipFree(payInfo, firstEpisode, allSelected);
                break;
            case 3:
                setupVipPay(firstEpisode);
                break;
            case 4:
                setupMiliPay(payInfo, firstEpisode);
                break;
            case 5:
                setupVipFirst(firstEpisode);
                break;
        }

        payDialog.setState(1);
    }

    @Override
    public void onEpisodesLoaded(int id, int count, ArrayList episodes) {
        // Page result: accepted only while a page load is pending and the cache holds the current
        // page's range. Cached download states are applied through a sorted copy that holds the
        // same Episode objects, and applyPageEpisodes places each episode by its index, so the
        // list order does not matter there.
        if (loadingPage && downloadAdapter != null
                && EpisodeCache.findRange(comicId, episodeCount, pageStart, getPageSize(pageIndex)) != null) {
            applyPurchaseState(sortEpisodes(episodes));
            applyPageEpisodes(episodes);
            loadingPage = false;
            downloadAdapter.setEpisodes(episodeArray);
            // While the pay button shows R.string.download_cancel_all, a freshly loaded page keeps every episode
            // selected.
            if (isSelectAllShown()) {
                downloadAdapter.selectAll(true);
            }
            updateLoadingState();
        }

        // Whole-range result (start 1, length episodeCount): it acts only while requestPageLoad's
        // flag is set, and only a list of exactly episodeCount episodes counts as success. On
        // success everything loaded is selected, and an open pay dialog resumes startDownload with
        // the full selection.
        if (id == 1 && count == episodeCount) {
            progressView.setVisibility(View.GONE);
            if (waitingDetail) {
                waitingDetail = false;
                // With a single page of up to 100 episodes the page range equals the whole range,
                // so both blocks above can run for one callback.
                if (episodes != null && episodes.size() == episodeCount) {
                    applyPurchaseState(sortEpisodes(episodes));
                    applyPageEpisodes(episodes);
                    downloadAdapter.setEpisodes(episodeArray);
                    downloadAdapter.applySelection(episodes);
                    if (payDialog != null && payDialog.isShown()) {
                        startDownload();
                    }
                } else {
                    showPayError();
                    setupPayButton();
                    ToastUtils.showShort(getString(R.string.download_list_failed));
                }
            }
        }
    }

    @Override
    public void onEpisodesError(int id, int count) {
        if (loadingPage && downloadAdapter != null) {
            // The error is matched to the pending page by its start and length; an error for an
            // older page or sort order is ignored.
            if (pageStart == id && count == getPageSize(pageIndex)) {
                loadingPage = false;
                downloadAdapter.setEpisodes(null);
                updateLoadingState();
            }
        }
        // A failed whole-range load puts the pay button back to its idle text and listener and
        // shows the dialog's error state.
        if (id == 1 && count == episodeCount) {
            progressView.setVisibility(View.GONE);
            if (waitingDetail) {
                waitingDetail = false;
                setupPayButton();
                showPayError();
                ToastUtils.showShort(getString(R.string.download_list_failed));
            }
        }
    }

    private void showPayError() {
        // Does nothing when no pay dialog is on screen.
        if (payDialog != null && payDialog.isShown()) {
            payDialog.setState(2);
        }
    }

    /**
     * Sorts a copy using a new Episode as the Comparator, so the order is whatever Episode.compare
     * defines; the input list is left in its order.
     */
    private ArrayList sortEpisodes(ArrayList tmpList) {
        Episode t = new Episode();
        int size = tmpList.size();
        Episode[] allSelectedEpisodes = new Episode[size];
        tmpList.toArray(allSelectedEpisodes);
        Arrays.sort(allSelectedEpisodes, t);
        ArrayList list = new ArrayList(size);
        list.addAll(Arrays.asList(allSelectedEpisodes));
        return list;
    }

    @Override
    public void closeWithAnimation() {
        finishWithResult();
    }

    /**
     * Same request as loadPage; used by page taps, sorting, retry and the initial load.
     */
    private void loadPageAt(int index) {
        loadingPage = true;
        EpisodeCache.loadRange(comicId, episodeCount, pageStart, getPageSize(index), this);
        updateLoadingState();
    }

    /**
     * Shows a fresh LoadingView as wide as the screen while a page loads; after loading, shows an
     * error view whose retry button reloads pageIndex if episodeArray is null; otherwise shows the
     * list.
     */
    private void updateLoadingState() {
        if (loadingPage) {
            LoadingView loadingView = new LoadingView(this);
            loadingContainer.removeAllViews();
            int width = getResources().getDisplayMetrics().widthPixels;
            loadingContainer.addView(loadingView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingContainer.setVisibility(View.VISIBLE);
            episodeRecycler.setVisibility(View.GONE);
        } else if (episodeArray == null) {
            View errorView = LayoutInflater.from(this).inflate(com.sysato.comic.base.ui.R.layout.w, loadingContainer, false);
            loadingContainer.removeAllViews();
            loadingContainer.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            errorView.findViewById(com.sysato.comic.base.ui.R.id.w0).setOnClickListener(retryClickListener);
            loadingContainer.setVisibility(View.VISIBLE);
            episodeRecycler.setVisibility(View.GONE);
        } else {
            loadingContainer.setVisibility(View.GONE);
            episodeRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages hold 100 episodes and the last one holds the rest. Example: 250 episodes give 3 pages
     * sized 100, 100 and 50; with 300 the last page is 300 - 200 = 100.
     */
    public int getPageSize(int index) {
        if (index == pageCount - 1) {
            return episodeCount - (index * 100);
        }
        return 100;
    }

    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tab's view id is its page index, set in refreshPageButtons.
            int index = view.getId();
            if (index != pageIndex) {
                View oldPage = episodeGrid.getChildAt(pageIndex);
                if (oldPage != null) {
                    oldPage.setSelected(false);
                }
                pageIndex = index;
                // Ascending pages start at index*100+1. Descending pages count down from the end:
                // with 250 episodes, page 0 starts at 250 - 0 - 100 + 1 = 151 (episodes 151 to
                // 250) and page 2 at 250 - 200 - 50 + 1 = 1.
                pageStart = index * 100 + 1;
                if (!ascending) {
                    pageStart = episodeCount - (pageIndex * 100) - getPageSize(pageIndex) + 1;
                }
                view.setSelected(true);
            }
            // Reloads even when the tapped tab is already current, which also serves as a manual
            // refresh.
            loadPageAt(index);
        }
    };

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadPageAt(pageIndex);
        }
    };

    private final View.OnClickListener sortClickListener = new View.OnClickListener() {
        // Flips the order, rebuilds the tabs (which recomputes pageStart for the same pageIndex),
        // then reloads. Example with 250 episodes on page 0: ascending starts at 1, descending at
        // 151.
        @Override
        public void onClick(View view) {
            ascending = !ascending;
            refreshPageButtons();
            updateSortButton();
            loadPageAt(pageIndex);
        }
    };

    private void updateComicInfo() {
        // A null detail leaves episodeCount 0, which makes checkEpisodeCount finish the screen.
        if (comicInfo == null) {
            episodeCount = 0;
            return;
        }
        if (comicInfo.isUrgeMore()) {
            // When isUrgeMore() is true the count is episodesCount, otherwise totalEpisodesCount;
            // every page calculation depends on this value.
            episodeCount = comicInfo.episodesCount;
        } else {
            episodeCount = comicInfo.totalEpisodesCount;
        }
    }

    private void updateSizeText() {
        // Which count text is shown depends only on whether comicInfo.status is 0.
        if (comicInfo.status == 0) {
            sizeText.setText(getString(com.bravovio.comic.base.res.R.string.J0, episodeCount));
        } else {
            sizeText.setText(getString(com.bravovio.comic.base.res.R.string.K0, episodeCount));
        }
    }

    private void updateSortButton() {
        if (ascending) {
            sortButton.setText(getResources().getString(com.bravovio.comic.base.res.R.string.L));
            sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortAscIcon, null);
        } else {
            sortButton.setText(getResources().getString(com.bravovio.comic.base.res.R.string.h0));
            sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortDescIcon, null);
        }
    }

    private void loadDrawables() {
        sortDescIcon = ContextCompat.getDrawable(this, com.bravovio.comic.base.res.R.drawable.G);
        sortAscIcon = ContextCompat.getDrawable(this, com.bravovio.comic.base.res.R.drawable.h);
    }

    /**
     * The button starts in the download_select_page state; selectAllClickListener and
     * updateSelectAll decide the state by comparing this text.
     */
    private void setupSelectAll() {
        selectAllButton.setText(com.bravovio.comic.base.res.R.string.download_select_page);
        selectAllIcon = ContextCompat.getDrawable(this, R.drawable.a);
        deselectAllIcon = ContextCompat.getDrawable(this, R.drawable.b);
        int dp4 = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.k);
        selectAllButton.setCompoundDrawablePadding(dp4);
        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(selectAllIcon, null, null, null);
        selectAllButton.setOnClickListener(selectAllClickListener);
    }

    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's current text decides the action: the download_select_page text selects
            // every item in the adapter, and any other text clears them; text and icon then flip
            // to the other state.
            TextView tv = (TextView) view;
            String oldText = tv.getText().toString();
            String selectAllText = getResources().getString(com.bravovio.comic.base.res.R.string.download_select_page);
            if (oldText.equals(selectAllText)) {
                downloadAdapter.selectAll(true);
                selectAllButton.setText(com.bravovio.comic.base.res.R.string.q);
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(deselectAllIcon, null, null, null);
            } else {
                downloadAdapter.selectAll(false);
                selectAllButton.setText(com.bravovio.comic.base.res.R.string.download_select_page);
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(selectAllIcon, null, null, null);
            }
        }
    };

    private void setupPayButton() {
        payButton.setText(getResources().getString(R.string.download_all_episodes));
        // The button toggles whole-work selection. Outside select-all mode it selects everything
        // through reloadEpisodes and then sets the cancel text; inside it, it clears the
        // selection, restores the idle text and drops waitingDetail, so a whole-range load still
        // pending changes nothing when it arrives.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSelectAllShown()) {
                    reloadEpisodes();
                    // This runs after reloadEpisodes, which may have set the loading-all text
                    // through requestPageLoad, so the button ends on the cancel text and
                    // isSelectAllShown is true when the loads complete.
                    payButton.setText(getResources().getString(R.string.download_cancel_all));
                } else {
                    if (downloadAdapter != null) {
                        downloadAdapter.clearSelection();
                    }
                    payButton.setText(getResources().getString(R.string.download_all_episodes));
                    waitingDetail = false;
                }
            }
        });
    }

    /**
     * The select-all mode lives only in the pay button text. Changing R.string.download_cancel_all or the text set
     * elsewhere changes this check and setupPayButton.
     */
    private boolean isSelectAllShown() {
        String text = payButton.getText().toString();
        return text.equals(getResources().getString(R.string.download_cancel_all));
    }

    private void reloadEpisodes() {
        // When the cache already holds enough episodes, selection comes straight from the cached
        // full list; otherwise the current page is selected now and the whole range is loaded, and
        // onEpisodesLoaded applies the full selection.
        if (EpisodeCache.hasEnoughEpisodes(comicId, episodeCount)) {
            ArrayList episodes = getEpisodeList();
            episodes = filterAvailable(episodes);
            downloadAdapter.applySelection(episodes);
        } else {
            downloadAdapter.selectAll(true);
            requestPageLoad();
        }
    }

    /**
     * Keeps non-null episodes whose index is at most episodeCount, in order; a null source gives
     * an empty list. Example: episodeCount 120 and indices 119, 120, 121 keep 119 and 120.
     */
    private ArrayList filterAvailable(ArrayList source) {
        ArrayList result = new ArrayList();
        if (source != null) {
            for (Object item : source) {
                Episode episode = (Episode) item;
                if (episode != null && episode.index <= episodeCount) {
                    result.add(episode);
                }
            }
        }
        return result;
    }

    private void applyPageEpisodes(ArrayList list) {
        if (list == null) {
            return;
        }
        // A new array of page size each time; slots with no matching episode stay null.
        episodeArray = new Episode[getPageSize(pageIndex)];
        for (int i = 0; i < list.size(); i++) {
            Episode episode = (Episode) list.get(i);
            // An episode lands at offset index - pageStart, mirrored when descending. Example:
            // pageStart 151, size 100, descending: episode 151 goes to slot 99 and episode 250 to
            // slot 0, so the highest index comes first.
            if (episode.index >= pageStart && episode.index < pageStart + getPageSize(pageIndex)) {
                for (int j = 0; j < getPageSize(pageIndex); j++) {
                    if (episode.index == pageStart + j) {
                        Episode[] array = episodeArray;
                        if (!ascending) {
                            j = getPageSize(pageIndex) - j - 1;
                        }
                        array[j] = episode;
                        break;
                    }
                }
            }
        }
    }

    // 用本地缓存的剧集状态更新列表，并保存有变化的剧集
    private void applyPurchaseState(ArrayList list) {
        // The cached detail read depends on the work type from AccessChecker. Every cached episode
        // whose download state is not -1 is locked in the adapter, so downloadAdapter must exist
        // before this runs. Episodes found in the cache take its state and are always merged back,
        // even if unchanged; episodes missing from it are reset to -1. Nothing changes when the
        // cache holds no episodes.
        if (list != null && !list.isEmpty()) {
            Episode[] cachedEpisodes = null;
            if (AccessChecker.isCartoonItem(comicInfo)) {
                ComicDetailResult result = DownloadStore.getComicDetail(comicId);
                if (result != null && result.data != null && result.data.episodes != null) {
                    cachedEpisodes = result.data.episodes;
                }
            } else if (AccessChecker.isBookItem(comicInfo)) {
                ComicDetailResult.ComicDetail info = DownloadStore.getBookComicDetail(comicId).data;
                if (info != null && info.episodes != null) {
                    cachedEpisodes = info.episodes;
                }
            } else if (AccessChecker.isAudioItem(comicInfo)) {
                ComicDetailResult.ComicDetail info = DownloadStore.getAudioComicDetail(comicId).data;
                if (info != null && info.episodes != null) {
                    cachedEpisodes = info.episodes;
                }
            }
            if (cachedEpisodes != null && cachedEpisodes.length != 0) {
                ArrayList changed = new ArrayList();
                HashMap states = new HashMap();
                for (Episode cached : cachedEpisodes) {
                    states.put(cached.index, cached.downloadState);
                    if (cached.downloadState != -1) {
                        downloadAdapter.markLocked(cached.index);
                    }
                }
                for (Object item : list) {
                    Episode episode = (Episode) item;
                    Integer state = (Integer) states.get(episode.index);
                    if (state != null) {
                        episode.downloadState = state;
                        changed.add(episode);
                        continue;
                    }
                    if (episode.downloadState != -1) {
                        episode.downloadState = -1;
                        changed.add(episode);
                    }
                }
                if (changed.size() > 0) {
                    EpisodeCache.mergeEpisodes(comicId, (Episode[]) changed.toArray(new Episode[changed.size()]));
                }
            }
        }
    }

    // 每100集生成一个分页标签
    private void refreshPageButtons() {
        // Also recomputes pageStart for the current pageIndex in the current order, which
        // sortClickListener relies on. Ascending 250 episodes give tabs 1–100, 101–200 and
        // 201–250; descending gives 250–151, 150–51 and 50–1. It returns early while the views are
        // not built, when detail is missing or when there are no episodes.
        ViewGroup group = episodeGrid;
        if (group == null) {
            return;
        }
        group.removeAllViews();
        if (comicInfo == null) {
            return;
        }
        int remaining = episodeCount;
        if (remaining <= 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        if (!ascending) {
            int index = 0;
            while (remaining > 0) {
                TextView view = (TextView) inflater.inflate(com.sysato.comic.base.ui.R.layout.download_page_tab, episodeGrid, false);
                view.setOnClickListener(pageClickListener);
                // last is the lowest index on this descending tab, clamped to 1; a tab whose range
                // is a single episode shows just that number.
                int last = remaining - 99;
                if (remaining != (last <= 0 ? 1 : last)) {
                    view.setText(getString(R.string.download_page_range, Integer.valueOf(remaining), Integer.valueOf(last <= 0 ? 1 : last)));
                } else {
                    view.setText(String.valueOf(remaining));
                }
                if (index == pageIndex) {
                    if (last <= 0) {
                        last = 1;
                    }
                    pageStart = last;
                }
                remaining -= 100;
                view.setId(index);
                episodeGrid.addView(view);
                index++;
            }
        } else {
            int index = 0;
            int next;
            for (int start = 0; start < remaining; start = next) {
                TextView view = (TextView) inflater.inflate(com.sysato.comic.base.ui.R.layout.download_page_tab, episodeGrid, false);
                view.setOnClickListener(pageClickListener);
                next = start + 100;
                int first = start + 1;
                // A last page holding one episode, such as episode 201 of 201, shows a single
                // number instead of a range.
                if (first != Math.min(next, remaining)) {
                    view.setText(getString(R.string.download_page_range, Integer.valueOf(first), Integer.valueOf(Math.min(next, remaining))));
                } else {
                    view.setText(String.valueOf(first));
                }
                if (index == pageIndex) {
                    pageStart = first;
                }
                view.setId(index);
                episodeGrid.addView(view);
                index++;
            }
        }
        // Assumes pageIndex is below the number of tabs just built.
        episodeGrid.getChildAt(pageIndex).setSelected(true);
    }

    private void setupDownloadButton() {
        downloadButton.setText(R.string.y);
        Drawable downloadIcon = ContextCompat.getDrawable(this, R.drawable.d);
        int dp4 = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.k);
        downloadButton.setCompoundDrawablePadding(dp4);
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(downloadIcon, null, null, null);
        downloadButton.setOnClickListener(downloadClickListener);
    }

    private void updateSummary() {
        // Total size is the sum of `size` over the selected non-null episodes, formatted with two
        // decimals; with no adapter yet, as in initViews8, it shows 0 episodes.
        long size = 0;
        List<Episode> selectedEpisodes = downloadAdapter != null ? downloadAdapter.getSelectedEpisodes() : null;
        if (selectedEpisodes != null) {
            for (int i = 0; i < selectedEpisodes.size(); i++) {
                if (selectedEpisodes.get(i) != null) {
                    size += selectedEpisodes.get(i).size;
                }
            }
        }
        String sizeText = StorageInfo.formatSize(size, 2);
        summaryText.setText(getResources().getString(R.string.F,
                downloadAdapter != null ? downloadAdapter.getSelectedEpisodes().size() : 0, sizeText));
    }

    private void updateSpaceText() {
        // Uses StorageInfo's figures when it reports a non-zero total, otherwise falls back to
        // StatFs on the data directory.
        long totalBytes = StorageInfo.getTotalBytes();
        if (totalBytes != 0) {
            freeSpaceText.setText(getResources().getString(R.string.download_used_space, StorageInfo.getUsedSizeText()));
            usedSpaceText.setText(getResources().getString(R.string.download_free_space, StorageInfo.getAvailableSizeText()));
        } else {
            freeSpaceText.setText(getResources().getString(R.string.download_used_space, getUsedSpaceText()));
            usedSpaceText.setText(getResources().getString(R.string.download_free_space, getFreeSpaceText()));
        }
    }

    private String getFreeSpaceText() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // The cast makes the multiplication run in long; for example 4096 × 1,000,000 blocks is
        // about 4.1 billion bytes, which overflows int.
        long size = fs.getBlockSize() * (long) fs.getAvailableBlocks();
        String sizeStr = Formatter.formatFileSize(this, size);
        return sizeStr;
    }

    private String getUsedSpaceText() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Used bytes are total blocks minus available blocks, times the block size.
        long size = fs.getBlockSize() * ((long) fs.getBlockCount() - (long) fs.getAvailableBlocks());
        String sizeStr = Formatter.formatFileSize(this, size);
        return sizeStr;
    }

    private void startDownload() {
        // Works on a copy of the selection, so changes in the adapter while the save thread runs
        // do not affect what is saved.
        final ArrayList selected = new ArrayList(downloadAdapter.getSelectedEpisodes());
        if (selected.size() > 0) {
            int error = DownloadStore.countUnavailable(this, selected);
            // Result 0 saves directly, 1 leads to purchase, 2 shows the unsupported dialog. When
            // canDownload is false the notify dialog appears only if that preference is on;
            // otherwise the tap does nothing.
            switch (error) {
                case 0:
                    boolean canDownload = DownloadStore.canDownload(this);
                    boolean showDialog = DownloadPrefs.isDownloadNotifyEnabled(this);
                    if (!canDownload) {
                        if (showDialog) {
                            showDialog("download_notify_mobile_dialog_tag");
                        }
                    } else {
                        showDialog("show_loading");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadStore.saveComicDownload(DownloadSelectActivity.this,
                                        comicInfo, selected);
                                // Message 1000 brings the end of the save back to the main thread,
                                // where onHandlerMessage resets the adapter's selection.
                                DownloadSelectActivity.this.handler.sendEmptyMessage(1000);
                            }
                        }).start();
                    }
                    break;
                case 1:
                    // Skipped while a whole-range load is pending; onEpisodesLoaded calls
                    // startDownload again once it arrives with the dialog open. Cached pay info
                    // opens the options at once; otherwise the fetched info does it later.
                    if (!waitingDetail) {
                        selectedEpisodes = filterNotPurchased(selected);
                        if (selectedEpisodes.size() > 0) {
                            if (payInfo != null) {
                                showPayOptions(payInfo.data);
                            } else {
                                fetchPayInfo();
                            }
                        }
                    }
                    break;
                case 2:
                    showDialog("unsupported_dialog");
                    break;
            }
        }
    }

    /**
     * Keeps, in order, the episodes for which EpisodeCache.checkAccess returns false, which are
     * the ones to buy.
     */
    private ArrayList filterNotPurchased(ArrayList source) {
        ArrayList buyList = new ArrayList();
        Episode episode;
        for (Object obj : source) {
            episode = (Episode) obj;
            if (!EpisodeCache.checkAccess(this, episode, false)) {
                buyList.add(episode);
            }
        }
        return buyList;
    }

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startDownload();
        }
    };

    private final EpisodeSelectionAdapter.SelectionListener adapterListener = new EpisodeSelectionAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean allSelected, int selectedCount) {
            updateSelectAll(allSelected, selectedCount);
            updatePayButton();
            updateSpaceText();
            updateSummary();
        }
    };

    private void updateSelectAll(boolean allSelected, int selectedCount) {
        String oldText = selectAllButton.getText().toString();
        // allSelected with a count of 0 means nothing on the page is selectable, so the button is
        // disabled in its select state.
        if (allSelected && selectedCount == 0) {
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(selectAllIcon, null, null, null);
            selectAllButton.setEnabled(false);
            selectAllButton.setText(com.bravovio.comic.base.res.R.string.download_select_page);
        } else {
            selectAllButton.setEnabled(true);
            // Text and icon are rewritten only when the state actually changes.
            if (allSelected && isDifferentText(oldText, com.bravovio.comic.base.res.R.string.q)) {
                selectAllButton.setText(com.bravovio.comic.base.res.R.string.q);
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(deselectAllIcon, null, null, null);
            }
            if (!allSelected && isDifferentText(oldText, com.bravovio.comic.base.res.R.string.download_select_page)) {
                selectAllButton.setText(com.bravovio.comic.base.res.R.string.download_select_page);
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(selectAllIcon, null, null, null);
            }
        }
    }

    private boolean isDifferentText(String oldText, int newResId) {
        String newText = getString(newResId);
        if (oldText.equals(newText)) {
            return false;
        }
        return true;
    }

    private void updatePayButton() {
        // If everything is downloaded, the button is disabled; if the adapter holds all episodes,
        // it shows the cancel text, which turns on select-all mode in isSelectAllShown; otherwise
        // it shows the idle text.
        if (downloadAdapter.isAllDownloaded()) {
            payButton.setText(R.string.download_all_episodes);
            payButton.setEnabled(false);
        } else {
            if (downloadAdapter.hasAllEpisodes()) {
                payButton.setEnabled(true);
                payButton.setText(getResources().getString(R.string.download_cancel_all));
            } else {
                payButton.setEnabled(true);
                payButton.setText(R.string.download_all_episodes);
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Result code 1014 with an empty Intent.
        setResult(1014, data);
        super.closeWithAnimation();
    }

    /**
     * Same save path as case 0 of startDownload but without the availability check; used after a
     * purchase succeeds.
     */
    private void downloadAll() {
        boolean canDownload = DownloadStore.canDownload(this);
        boolean showDialog = DownloadPrefs.isDownloadNotifyEnabled(this);
        if (!canDownload) {
            if (showDialog) {
                showDialog("download_notify_mobile_dialog_tag");
            }
        } else {
            showDialog("show_loading");
            final ArrayList selected = new ArrayList(downloadAdapter.getSelectedEpisodes());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStore.saveComicDownload(DownloadSelectActivity.this,
                            comicInfo, selected);
                    DownloadSelectActivity.this.handler.sendEmptyMessage(1000);
                }
            }).start();
        }
    }

    public void initViews8() {
        // The views must be found before the setup calls below that use them. The adapter is
        // created only after updateSummary, which is why updateSummary allows a null adapter, and
        // the 4-column grid must match the 4 passed to ItemSpacingDecoration. It ends by loading
        // the current page.
        sizeText = (TextView) findViewById(R.id.j);
        sortButton = (TextView) findViewById(R.id.n);
        sortButton.setOnClickListener(sortClickListener);
        episodeGrid = (LinearLayout) findViewById(R.id.h);
        episodeRecycler = (RecyclerView) findViewById(R.id.download_episode_list);
        loadingContainer = (LinearLayout) findViewById(R.id.m);
        selectAllButton = (TextView) findViewById(R.id.i);
        payButton = (TextView) findViewById(R.id.k);
        // The progress view is square, half of that dimension on each side, and is inserted as the
        // second child of the pay button's parent.
        int progressWidth = (int) getResources().getDimension(R.dimen.a) / 2;
        progressView = new FrameAnimationView(this, progressWidth, progressWidth);
        progressView.setVisibility(View.GONE);
        LinearLayout parent = (LinearLayout) payButton.getParent();
        parent.addView(progressView, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        downloadButton = (TextView) findViewById(R.id.l);
        summaryText = (TextView) findViewById(R.id.f);
        freeSpaceText = (TextView) findViewById(R.id.H);
        usedSpaceText = (TextView) findViewById(R.id.I);
        loadDrawables();
        updateSizeText();
        updateSortButton();
        setupSelectAll();
        setupPayButton();
        setupDownloadButton();
        updateSummary();
        updateSpaceText();
        downloadAdapter = new EpisodeSelectionAdapter(this, comicInfo, adapterListener);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        episodeRecycler.setLayoutManager(layoutManager);
        int spacing = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.o);
        episodeRecycler.addItemDecoration(new ItemSpacingDecoration(4, spacing, true));
        episodeRecycler.setAdapter(downloadAdapter);
        loadPageAt(pageIndex);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The id comes from the Intent extras or from saved state. Without it the screen stays on
        // the empty layout; with cached detail it is set up at once, otherwise detail is fetched,
        // and the retry button fetches again. The page observer is added on both of these paths.
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.G);
        setContentView(R.layout.download_select);
        emptyLayout = (EmptyLayoutView) findViewById(R.id.g);
        emptyLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setEmptyType(2);
                fetchComicDetail(savedInstanceState);
            }
        });
        comicId = ActivityExtras.getIntExtra(this, savedInstanceState, "cartoon_id", -1);
        if (comicId == -1) {
            emptyLayout.setEmptyType(1);
            return;
        }
        ComicDetailResult result = getCachedDetail();
        if (result != null && result.data != null) {
            emptyLayout.setEmptyType(4);
            comicInfo = result.data;
            updateComicInfo();
            initAfterDetail(savedInstanceState);
        } else {
            emptyLayout.setEmptyType(2);
            fetchComicDetail(savedInstanceState);
        }
        PageObserver pageStatObserver = new PageObserver(this, "19");
        getLifecycle().addObserver(pageStatObserver);
    }

    private void fetchComicDetail(final Bundle savedInstanceState) {
        // A response is used only when its detail_id extra equals comicId; a response for another
        // id changes nothing but the setEmptyType(4) done first. Successful detail is stored in
        // ComicCache before setup.
        EpisodeApi.loadSplitDetail(comicId, true, RequestCodes.SPLIT_DETAIL, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse r) {
                emptyLayout.setEmptyType(4);
                if (r.data != null) {
                    int detailId = r.extras.getInt("detail_id", -1);
                    if (detailId == comicId) {
                        ComicDetailResult result = (ComicDetailResult) r.data;
                        if (result.isSuccess()) {
                            ComicCache.put(result);
                            comicInfo = result.data;
                            updateComicInfo();
                            initAfterDetail(savedInstanceState);
                        } else {
                            emptyLayout.setEmptyType(1);
                        }
                    }
                } else {
                    emptyLayout.setEmptyType(1);
                }
            }
        });
    }

    private ComicDetailResult getCachedDetail() {
        return ComicCache.getCached(comicId);
    }

    private void initAfterDetail(Bundle savedInstanceState) {
        // Order matters: the helper must exist before fetchPayInfo uses it, and the views built by
        // checkEpisodeCount must exist before refreshPageButtons. If checkEpisodeCount finishes
        // the screen, episodeGrid stays null and refreshPageButtons returns early. addProtected is
        // paired with releaseProtected in onDestroy.
        initHelper();
        registerBalanceListener();
        checkEpisodeCount();
        refreshPageButtons();
        ReceiverUtils.registerReceiver(DownloadSelectActivity.this, downloadReceiver,
                "download_update_comic_broadcast",
                "download_update_book_broadcast",
                "download_update_audio_book_broadcast");
        fetchPayInfo();
        requestEpisodeBuy(comicId);
        EpisodeCache.addProtected(comicId);
    }

    private void checkEpisodeCount() {
        if (comicInfo == null || episodeCount == 0) {
            finish();
            return;
        }
        // Ceiling division by the page size: 250 gives 2 + 1 = 3 pages, 300 gives exactly 3.
        pageCount = episodeCount / 100 +
                ((episodeCount % 100) == 0 ? 0 : 1);
        initViews8();
    }

    @Override
    protected void onDestroy() {
        // Undoes what initAfterDetail set up: the helper, the receiver, any pending purchase and
        // the cache protection for comicId.
        super.onDestroy();
        releaseHelper();
        ReceiverUtils.unregisterReceiver(DownloadSelectActivity.this, downloadReceiver);
        cancelPurchase(comicId);
        EpisodeCache.releaseProtected(comicId);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so onCreate can read the id back from savedInstanceState after re-creation.
        bundle.putInt("cartoon_id", comicId);
    }

    private void registerBalanceListener() {
        // Only for a logged-in user, with at most one refresh in flight; balanceCallback clears
        // the flag.
        if (UserSession.hasAccessToken()) {
            if (!balanceRequested) {
                balanceRequested = true;
                AccountApi.refreshSession(balanceCallback);
            }
        }
    }

    private final ResponseCallback balanceCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse r) {
            // The flag is cleared first so any later call can refresh again. Return 2 from
            // updateProfileIfChanged updates the dialog's balance, 1 reloads the whole range, and
            // a missing response shows a toast.
            balanceRequested = false;
            if (r != null && r.data != null) {
                ProfileResponse response = (ProfileResponse) r.data;
                if (response.isSuccess()) {
                    int ret = UserSession.getInstance().updateProfileIfChanged(DownloadSelectActivity.this, response.data);
                    switch (ret) {
                        case 2:
                            if (payDialog != null) {
                                payDialog.setMiliBalance(response.data.balance);
                            }
                            break;
                        case 1:
                            requestPageLoad();
                            break;
                    }
                }
                return;
            }
            ToastUtils.showShort(getString(com.sysato.comic.base.ui.R.string.P));
        }
    };

    private void requestPageLoad() {
        // Loads the whole range 1 to episodeCount. waitingDetail blocks a second load and the
        // purchase flow until onEpisodesLoaded or onEpisodesError clears it.
        if (!waitingDetail) {
            waitingDetail = true;
            // The pay button shows the loading-all text during the load, and setupPayButton's
            // listener may overwrite it right after.
            progressView.setVisibility(View.VISIBLE);
            payButton.setText(getResources().getString(R.string.download_loading_all));
            EpisodeCache.loadRange(comicId, episodeCount, 1, episodeCount, DownloadSelectActivity.this);
            updateLoadingState();
        }
    }

    private void dismissBuyDialog() {
        // Looks up the dialog by the tag showPayDialog used. Dismissing with state loss allowed
        // means a call after state has been saved does not throw.
        Fragment f = getSupportFragmentManager().findFragmentByTag("download_buy_dialog");
        if (f instanceof ViewDialogFragment) {
            ((ViewDialogFragment) f).dismissAllowingStateLoss();
        }
    }

    private boolean isAllSelected() {
        // True only when the full list is loaded (size equals episodeCount) and selectedEpisodes
        // has as many entries as there are episodes with a positive fee and status false. It
        // compares counts, not identities. Example: 50 episodes with 30 charged and not owned; a
        // selection of 30 gives true.
        boolean allSelected = false;
        int count = 0;
        ArrayList list = getEpisodeList();
        if (list != null && list.size() == episodeCount) {
            Episode episode;
            for (Object item : list) {
                episode = (Episode) item;
                Episode.FeeInfo feeInfo = episode.feeInfo;
                if (feeInfo != null && (feeInfo.fee > 0 && !feeInfo.status)) {
                    count++;
                }
            }
            allSelected = selectedEpisodes != null && selectedEpisodes.size() == count;
        }
        return allSelected;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestError(ServiceError error) {
        // Only an expired token affects the open pay dialog, which is put into state 2.
        if (error.code == RequestCodes.TOKEN_EXPIRED) {
            if (payDialog != null && payDialog.isShown()) {
                payDialog.setState(2);
            }
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // 1000 is sent by the save threads; the selection is reset on the main thread and the
        // message still reaches the superclass.
        switch (msg.what) {
            case 1000:
                downloadAdapter.resetSelection();
                break;
        }
        super.onHandlerMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDownloadPayInfo(BatchBuyResult result) {
        // Successful pay info is kept for later startDownload calls and refreshes an open dialog
        // unless a whole-range load is pending. A failure keeps any earlier info and shows the
        // dialog's error state.
        if (result.isSuccess() && result.data != null) {
            payInfo = result;
            if (payDialog != null && payDialog.isShown() && !waitingDetail) {
                showPayOptions(payInfo.data);
            }
        } else {
            if (payDialog != null && payDialog.isShown()) {
                payDialog.setState(2);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // Request 1111 being granted retries the download.
        if (requestCode == 1111) {
            startDownload();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        if (requestCode == 1111) {
            // The settings dialog appears only when the permission is permanently denied; a plain
            // denial does nothing.
            if (PermissionUtils.isPermanentlyDenied(this, perms)) {
                showDialog("permission_write_dont_ask_dialog_tag");
            }
        }
    }

}
