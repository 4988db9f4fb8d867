/*
 * Shows one episode of a comic in a ReaderLayout and decides, for each episode, how to get its
 * pages: from local pictures, from a screen-sized placeholder page, or from the network. Access
 * may first require login, an unlock or a purchase dialog. The episode to open comes from intent
 * extras, downloaded data or a cached detail. Every network reply comes through the shared
 * comicRequestCallback, which routes it by request code to handlers that merge fresh episode lists
 * with locally known download state. The fields comicDetail, episodeId, currentEpisode and
 * lastPage are shared by all steps, so getIntentParams must succeed before the layout is built and
 * an episode is selected. Leaving saves progress, then shows an ad if the ad view agrees, and
 * otherwise closes.
 */
package com.sysato.comic.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.constants.ComicRequestCodes;
import com.sysato.comic.download.manager.DownloadManager;
import com.sysato.comic.layouts.PayContentView;
import com.sysato.comic.layouts.dialog.PayDialog;
import com.sysato.comic.layouts.read.ReaderLayout;
import com.sysato.comic.logics.ReadSettings;
import com.sysato.comic.logics.ReadingRecorder;
import com.sysato.comic.logics.api.ComicRequests;
import com.sysato.comic.models.ApiComicPicturesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.ComicDetailResult.ComicEpisode;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.UnlockResult;
import com.sysato.comic.utils.BroadcastUtils;
import com.sysato.comic.utils.Utils;
import com.bravovio.ad.AdView;
import com.bravovio.ad.AdViewListener;
import com.bravovio.web.ComicRequestCallback;
import com.vungle.publisher.EventListener;

public class ReadActivity extends BaseComicActivity {
    /**
     * Id of the episode on screen; -1 from the intent means none was given, and getIntentParams
     * then replaces it with the first episode's id.
     */
    int episodeId;
    /**
     * Page to open the episode at; it comes from the intent or saved state and is reset to 0 when
     * moving to an adjacent episode.
     */
    int lastPage;
    int comicId;
    ReaderLayout readerLayout;
    ComicDetailResult comicDetail;
    /**
     * Set by selectEpisode; the purchase, unlock and episode-check handlers compare replies
     * against its id, so it must be set before those replies arrive.
     */
    ComicDetailResult.ComicEpisode currentEpisode;
    /**
     * Holds the episode id last passed to switchEpisode or handleExitCode; handleExitCode treats
     * -1 as leaving the reader.
     */
    int pendingEpisodeIndex;

    private final String adProvider = "vungle";
    private AdView adView;
    /**
     * True after adView.show() succeeds in handleExitCode; while it is set, handleBack closes the
     * ad instead of leaving.
     */
    private boolean adShown;

    // 购买的
    int dialogType;
    /**
     * Content view of the most recent pay dialog built in onCreateDialog; onPrepareDialog
     * reconfigures this same object each time a pay dialog is shown again.
     */
    private PayContentView payDialogContent;

    /**
     * Only the back key's ACTION_DOWN is consumed and routed to handleBack, so the matching up
     * event and every other key get the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * Only request code 1000 is acted on: result 1001 reloads the comic detail, 1005 with
     * pay_success true retries access to currentEpisode with no unlock key, and 1012 closes the
     * reader. The superclass is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                if (currentEpisode != null) {
                    refreshComicDetail(this, comicDetail.data.id, comicRequestCallback);
                }
            } else if (resultCode == 1005) {
                if (data != null && data.getBooleanExtra("pay_success", false)) {
                    requestEpisodeAccess(currentEpisode.id, (String) null, comicRequestCallback);
                }
            } else if (resultCode == 1012) {
                closeActivity();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Saved values override the ones from the intent, and the current field values are the
        // defaults when a key is missing. The episode is then re-selected, which runs its access
        // checks again.
        episodeId = state.getInt("episode_id", episodeId);
        lastPage = state.getInt("last_page", lastPage);

        reloadCurrentEpisode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int position = readerLayout.getCurPage();
        // A negative current page means no page is showing yet, so the last known page is saved
        // instead; for example, -1 with lastPage 3 saves 3.
        int pageIndex = position < 0 ? lastPage : position;
        outState.putInt("episode_id", episodeId);
        outState.putInt("last_page", pageIndex);
    }

    /**
     * Nothing is recorded while no page is current. For a downloaded episode (status 2), the
     * remaining count is episodeCount minus its sequence, e.g. 20 - 5 = 15. Otherwise the count
     * comes from the episode's list position through getEpisodesAfter.
     */
    private void saveReadingProgress() {
        int page = readerLayout.getCurPage();
        if (page >= 0) {
            // This local shadows the field and is looked up by episodeId, so it reflects the
            // episode on screen rather than the last one selected.
            ComicEpisode currentEpisode = findEpisode(comicDetail, episodeId);
            if (currentEpisode != null && currentEpisode.downloadStatus == 2) {
                ReadingRecorder.saveRecord(this, comicDetail.data, episodeId,
                        comicDetail.data.episodeCount - currentEpisode.sequence, page);
            } else {
                int count = getEpisodesAfter(comicDetail, episodeId);
                ReadingRecorder.saveRecord(this, comicDetail.data, episodeId, count, page);
            }
        }
    }

    /**
     * Resolves comicId, episodeId, lastPage and comicDetail from the intent. It finishes and
     * returns false when no episode id or no comic data can be found.
     */
    private boolean getIntentParams(Intent intent) {
        // 从外部获取参数
        if (intent != null) {
            comicId = intent.getIntExtra("id", -1);
            episodeId = intent.getIntExtra("episode_id", -1);
            lastPage = intent.getIntExtra("last_page_record", 0);

            // 先获取所有下载的数据，然后尝试拿本话对应的ComicDetailResult
            ComicDetailResult storedResult = DownloadManager.getComicDetail(comicId);
            // Downloaded data is used only when it contains the requested episode. A fresh detail
            // request is also sent, so its reply can later be merged with the local download
            // state.
            if (DownloadManager.hasEpisode(episodeId, storedResult)) {
                comicDetail = storedResult;
                requestComicDetail();
            }

            // Falls back to the cached detail when the downloaded data lacks the episode or does
            // not exist.
            if (comicDetail == null) {
                comicDetail = ComicRequests.getCachedComicDetail(this, comicId);
            }

            if (episodeId < 0) {
                // If the first episode is also missing, this stays -1 and the check below ends the
                // activity.
                episodeId = getFirstEpisodeId(comicDetail);
            }

            if (episodeId < 0 || comicDetail == null || comicDetail.data == null) {
                finish();
                return false;
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return below because onDestroy unregisters unconditionally;
        // registering first keeps the two calls paired even when the activity finishes at once.
        BroadcastUtils.register(this, downloadUpdateReceiver, "download_update_broadcast");

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // On failure the activity is already finishing and readerLayout stays null, so nothing
        // after this may run.
        if (!getIntentParams(intent)) {
            return;
        }

        // The layout must exist before bindListeners, applyOrientation and setupAdView, because
        // each of them dereferences readerLayout.
        readerLayout = new ReaderLayout(this);
        setContentView(readerLayout);
        // 绑定事件
        bindListeners();

        applyOrientation(ReadSettings.getReadOrientation(this));

        setupAdView();

        // Paired with removeEventListeners in onDestroy.
        vunglePub.setEventListeners(adEventListener);

        // 获取章节信息，获取远程数据，设定各种按钮的状态，相当于第一步
        reloadCurrentEpisode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(this, downloadUpdateReceiver);
        vunglePub.removeEventListeners(adEventListener);
    }

    /**
     * Returns -1 when the detail, its data, its episode array or the first element is null, or
     * when the array is empty.
     */
    private static int getFirstEpisodeId(ComicDetailResult comicDetail) {
        int firstEpisodeId = -1;

                if (comicDetail != null && comicDetail.data != null
                        && comicDetail.data.episodes != null && comicDetail.data.episodes.length > 0
                        && comicDetail.data.episodes[0] != null) {
            firstEpisodeId = comicDetail.data.episodes[0].id;
        }

        return firstEpisodeId;
    }

    /**
     * Replaces any existing ad view and clears its listener so the old view can no longer call
     * back. It also resets adShown, so the next back press is handled normally.
     */
    final void setupAdView() {
        // 移除旧的广告，重新创建一个
        if (adView != null) {
            readerLayout.adContainer.removeView(adView);
            adView.setListener(null);
            adView = null;
        }

        adShown = false;
        adView = new AdView(this);
        adView.setPosition("reader");
        readerLayout.adContainer.addView(adView);

        // 设定监听
        adView.setListener(adViewListener);
    }

    /**
     * Buttons are addressed by position in bottomBar.buttons. updateNavButtons relies on positions
     * 0 and 1 for enabling, and showEpisodePages relies on position 2 for the marked state, so
     * those indices must stay in sync.
     */
    private void bindListeners() {
        if (readerLayout != null) {
            readerLayout.setCurPage(lastPage);

            readerLayout.topBar.titleText.setText(comicDetail.data.title);

            readerLayout.topBar.iconButton.setOnClickListener(new PrevEpisodeClickListener(this));

            readerLayout.bottomBar.buttons[0].setOnClickListener(new LastEpisodeClickListener(this));
            readerLayout.bottomBar.buttons[1].setOnClickListener(new NextEpisodeClickListener(this));
            readerLayout.bottomBar.buttons[2].setOnClickListener(new OrientationClickListener(this));
            readerLayout.bottomBar.buttons[3].setOnClickListener(new BackClickListener(this));

            readerLayout.nextButton.setOnClickListener(new UnlockClickListener(this));
            readerLayout.errorView.setOnClickListener(new MenuClickListener(this));
        }
    }

    /**
     * Ids 4, 5, 16 and 17 each build a PayDialog around a new PayContentView. They differ in the
     * constructor argument, the view type, and whether the amount is read from unlock_fee or
     * episode_money (-1 when absent). Each one overwrites payDialogContent, so only the latest pay
     * content is kept. Id 3 builds a recharge/cancel alert, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case 5:
                int unlockFee = args.getInt("unlock_fee", -1);
                dialog = new PayDialog(this);

                payDialogContent = new PayContentView(this, 2);
                payDialogContent.setup(null, 0);
                payDialogContent.setPayRice(unlockFee);
                payDialogContent.setViewType(1);
                payDialogContent.setClickListener(payClickListener);
                ((PayDialog) dialog).setContentView(payDialogContent);
                break;
            case 4:
                int episodeMoney = args.getInt("episode_money", -1);
                dialog = new PayDialog(this);

                payDialogContent = new PayContentView(this, 1);
                payDialogContent.setup(null, 0);
                payDialogContent.setPayRice(episodeMoney);
                payDialogContent.setViewType(2);
                payDialogContent.setClickListener(payClickListener);
                ((PayDialog) dialog).setContentView(payDialogContent);
                break;
            case 3:
                String message = args.getString("return_message", null);
                String content = getString(R.string.detail_money_empty);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.app_name);
                // A server message from return_message takes priority; with no message, the
                // default out-of-money text is used.
                alertDialog.setMessage(message != null ? message : content);
                alertDialog.setPositiveButton(R.string.detail_recharge_text, new RechargeDialogClickListener(this));
                alertDialog.setNegativeButton(R.string.dialog_cancel, new CancelDialogClickListener(this));

                dialog = alertDialog.create();
                break;

            case 17:
                int episodeMoney2 = args.getInt("episode_money", -1);
                dialog = new PayDialog(this);

                payDialogContent = new PayContentView(this, 2);
                payDialogContent.setup(null, 0);
                payDialogContent.setPayRice(episodeMoney2);
                payDialogContent.setViewType(3);
                payDialogContent.setClickListener(payClickListener);
                ((PayDialog) dialog).setContentView(payDialogContent);
                break;

            case 16:
                int unlockFee2 = args.getInt("unlock_fee", -1);
                dialog = new PayDialog(this);

                payDialogContent = new PayContentView(this, 3);
                payDialogContent.setup(null, 0);
                payDialogContent.setPayRice(unlockFee2);
                payDialogContent.setViewType(0);
                payDialogContent.setClickListener(payClickListener);
                ((PayDialog) dialog).setContentView(payDialogContent);
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 5:
                int unlockFee = args.getInt("unlock_fee", -1);

                if (payDialogContent != null) {
                    payDialogContent.setPayRice(unlockFee);
                    payDialogContent.setup(this, 0);
                    payDialogContent.setPayType(2);
                    payDialogContent.setViewType(1);
                    payDialogContent.setClickListener(payClickListener);
                }

                dialogType = 5;
                break;
            case 4:
                int episodeMoney = args.getInt("episode_money", -1);

                if (payDialogContent != null) {
                    payDialogContent.setPayRice(episodeMoney);
                    payDialogContent.setup(this, 0);
                    payDialogContent.setPayType(1);
                    payDialogContent.setViewType(2);
                    payDialogContent.setClickListener(payClickListener);
                }

                dialogType = 4;
                break;
            case 3:
                String message = args.getString("return_message", null);
                String content = getString(R.string.detail_money_empty);

                AlertDialog alertDialog = (AlertDialog) dialog;
                // Unlike creation, which checks only for null, an empty message here also falls
                // back to the default text. The positive button is replaced with a different
                // listener from the one set at creation.
                alertDialog.setMessage(TextUtils.isEmpty(message) ? content : message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.detail_recharge_text),
                        new RechargeClickListener(this));
                break;

            case 17:
                int episodeMoney2 = args.getInt("episode_money", -1);

                if (payDialogContent != null) {
                    payDialogContent.setPayRice(episodeMoney2);
                    payDialogContent.setup(this, 0);
                    payDialogContent.setPayType(2);
                    payDialogContent.setViewType(3);
                    payDialogContent.setClickListener(payClickListener);
                }

                dialogType = 17;
                break;

            case 16:
                int unlockFee2 = args.getInt("unlock_fee", -1);

                if (payDialogContent != null) {
                    payDialogContent.setPayRice(unlockFee2);
                    payDialogContent.setup(this, 0);
                    payDialogContent.setPayType(3);
                    payDialogContent.setViewType(0);
                    payDialogContent.setClickListener(payClickListener);
                }

                dialogType = 16;
                break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Negative ids are ignored; otherwise the episode is shown directly without any purchase or
     * unlock checks.
     */
    final void switchEpisode(int episodeId) {
        pendingEpisodeIndex = episodeId;

        if (pendingEpisodeIndex >= 0) {
            this.episodeId = pendingEpisodeIndex;

            showEpisodePages();
        }
    }

    /**
     * Clears the pages, shows the loading view and refreshes the navigation, then branches on the
     * episode's download status. Because indexOfEpisode returns 0 for an unknown id, the status
     * would then come from the first episode.
     */
    final void showEpisodePages() {
        ComicEpisode currentEpisode = findEpisode(comicDetail, episodeId);
        int index = indexOfEpisode(comicDetail, episodeId);

        if (currentEpisode != null) {
            readerLayout.topBar.setEpisode(currentEpisode.title);
            readerLayout.bottomBar.buttons[2].setSelected(currentEpisode.marked);
            readerLayout.onEpisodeChanged();
        } else {
            readerLayout.topBar.setEpisode("");
            readerLayout.bottomBar.buttons[2].setSelected(false);
        }

        readerLayout.pageView.setPages(episodeId, 0, null);
        readerLayout.errorView.setVisibility(View.GONE);
        readerLayout.loadingView.setVisibility(View.VISIBLE);

        updateNavButtons(index);

        int status = comicDetail.data.episodes[index].downloadStatus;

        switch (status) {
            // 已缓存
            case 2:
                // 已经缓存, 直接读取本地
                ApiComicPicturesResult cachedPictures = DownloadManager.getEpisodePictures(this, episodeId);
                // Downloaded: local pictures are shown at lastPage and the loading view is hidden
                // at once. The loading view stays up in the other branches.
                readerLayout.pageView.setEpisodeDownloadStatus(status);
                readerLayout.showEpisode(episodeId, comicDetail.data.episodes[index].title,
                        index > 0,
                        lastPage,
                        cachedPictures);

                readerLayout.loadingView.setVisibility(View.GONE);
                // Episode info is still requested through the shared callback even though the
                // pages are local.
                ComicRequests.requestEpisodeInfo(episodeId, -1, comicRequestCallback);
                break;
            case 1:
            case 5:
                // 用一张屏幕大小的占位页
                readerLayout.pageView.setEpisodeDownloadStatus(1);
                ApiComicPicturesResult fakePictures = new ApiComicPicturesResult();
                fakePictures.pictures = new ApiComicPicturesResult.ApiPictureResult[1];
                fakePictures.pictures[0] = new ApiComicPicturesResult.ApiPictureResult();
                fakePictures.pictures[0].width = getResources().getDisplayMetrics().widthPixels;
                fakePictures.pictures[0].height = getResources().getDisplayMetrics().heightPixels;

                readerLayout.pageView.setEpisodeDownloadStatus(status);
                readerLayout.pageView.setPages(1, 0, fakePictures);
                break;

            // 正常状态，就请求网络走流程
            default:
                // Any other status, including -1, fetches the pictures from the network; the reply
                // arrives through comicRequestCallback.
                readerLayout.pageView.setEpisodeDownloadStatus(-1);
                ComicRequests.requestEpisodePictures(episodeId, comicRequestCallback, 0);
                break;
        }
    }

    /**
     * Moves to the next lower index and resets lastPage, so the chosen episode opens at its first
     * page. The guard skips the move at index 0.
     */
    final void previousEpisode() {
        int index = indexOfEpisode(comicDetail, episodeId);

        if (index > 0) {
            lastPage = 0;
            index--;

            if (index > -1) {
                selectEpisode(index);
            }
        }
    }

    final void nextEpisode() {
        int index = indexOfEpisode(comicDetail, episodeId);

        // The upper bound keeps index + 1 inside the array; for example, with 10 episodes the move
        // is allowed up to index 8.
        if (index >= 0 && index < comicDetail.data.episodes.length - 1) {
            lastPage = 0;
            index++;
            selectEpisode(index);
        }
    }

    final void requestEpisodeUnlock() {
        // Sends markEpisode only for an episode that exists and is not already marked, so repeated
        // taps do not resend the request.
        ComicEpisode episode = findEpisode(comicDetail, episodeId);
        if (episode != null && !episode.marked) {
            ComicRequests.markEpisode(this, episodeId, comicRequestCallback, 1);
        }
    }

    final void handleBack() {
        // While an ad is showing, back closes the ad only; progress is saved on the next back
        // press.
        if (adShown) {
            adView.close();
            return;
        }

        saveReadingProgress();
        handleExitCode(-1);
    }

    // processing exit code
    private void handleExitCode(int code) {
        // A code of 0 or more is an episode id to show; -1 means leave. If the ad view agrees to
        // show, everything else waits, and adShown makes the next back press close the ad.
        pendingEpisodeIndex = code;
        // whether we should show new episode
        if (pendingEpisodeIndex >= 0) {
            // 显示请求的漫画
            episodeId = pendingEpisodeIndex;

            showEpisodePages();
        }

        // check promotion ad
        if (adView != null && adView.show()) {
            adShown = true;
            return;
        }

        // no ad shown
        if (pendingEpisodeIndex == -1) {
            // No ad was shown: result 1004 is returned, the pages are cleared, and the reader
            // closes.
            setResult(1004);
            readerLayout.pageView.setPages(-1, -1, null);
            closeActivity();
        } else {
            // Staying in the reader: the layout is reset and a fresh ad view is prepared for the
            // next exit.
            readerLayout.reset();
            // 准备一个Ad
            setupAdView();
        }
    }

    /**
     * Any download status other than -1 opens the episode directly. Otherwise a priced episode
     * that is not purchased needs an account. With an account, a positive unlock fee goes through
     * unlockOrOpenEpisode and anything else shows the buy dialog. Without an account, the login
     * screen is launched and nothing opens.
     */
    private void selectEpisode(int index) {
        currentEpisode = comicDetail.data.episodes[index];

        // 有下载状态的话直接打开
        if (comicDetail.data.episodes[index].downloadStatus != -1) {
            switchEpisode(currentEpisode.id);
        } else {
            if (!currentEpisode.purchased && currentEpisode.price != 0) {
                if (ReadSettings.getAccount(this) != null) {
                    if (currentEpisode.unlockFee > 0) {
                        unlockOrOpenEpisode();
                    } else {
                        showBuyDialog(currentEpisode.price, currentEpisode.subscribe);
                    }
                } else {
                    Utils.launchActivity(this, LoginActivity.class);
                }
            } else {
                switchEpisode(currentEpisode.id);
            }
        }
    }

    final void toggleOrientation() {
        int orientation = ReadSettings.getReadOrientation(this);

        // Flips between 0 and 1; any other stored value is left as it is.
        if (orientation == 1) {
            applyOrientation(0);
        } else if (orientation == 0) {
            applyOrientation(1);
        }
    }

    private void applyOrientation(int orientation) {
        // Stored before it is applied, so toggleOrientation reads the new value next time. 0 means
        // portrait and 1 means landscape; other values are stored without changing the screen.
        ReadSettings.setReadOrientation(this, orientation);

        if (orientation == 0) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            readerLayout.bottomBar.setOrientation(true);
        } else if (orientation == 1) {
            readerLayout.bottomBar.setOrientation(false);

            // API 9 起可按重力感应切换横屏方向
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void requestComicDetail() {
        ComicRequests.requestComicDetail(comicId, comicRequestCallback);
    }

    private void reloadCurrentEpisode() {
        // Bounds are checked again because indexOfEpisode can return 0 for an empty array. An id
        // that is not in a non-empty list selects the first episode.
        int index = indexOfEpisode(comicDetail, episodeId);

        if (index >= 0 && comicDetail.data != null && comicDetail.data.episodes != null
                && index < comicDetail.data.episodes.length) {
            selectEpisode(index);
        }
    }

    private void unlockOrOpenEpisode() {
        // User type 1 or a free comic opens the episode directly. Otherwise the subscribe flag
        // chooses between the subscribe and unlock dialogs, both given the price and unlock fee.
        if (ReadSettings.getUserType(this) == 1
                || comicDetail.data.free) {
            episodeId = currentEpisode.id;
            switchEpisode(episodeId);
        } else {
            if (currentEpisode.subscribe) {
                showSubscribeDialog(currentEpisode.price,
                        currentEpisode.unlockFee);
            } else {
                showUnlockDialog(currentEpisode.price,
                        currentEpisode.unlockFee);
            }
        }
    }

    private void updateNavButtons(int index) {
        // Button 0 is enabled when a higher index exists, and button 1 and nextButton are enabled
        // when a lower index exists. For example, with 10 episodes at index 0, button 0 is enabled
        // and button 1 is disabled. The icons follow the enabled state.
        readerLayout.bottomBar.buttons[0].setEnabled(index >= 0
                && index < comicDetail.data.episodes.length - 1);
        readerLayout.bottomBar.buttons[1].setEnabled(index > 0);

        if (readerLayout.bottomBar.buttons[0].isEnabled()) {
            readerLayout.bottomBar.buttons[0].setIcon(R.drawable.read_last_episode_selector);
        } else {
            readerLayout.bottomBar.buttons[0].setIcon(R.drawable.read_last_episode_disable_press);
        }

        if (readerLayout.bottomBar.buttons[1].isEnabled()) {
            readerLayout.bottomBar.buttons[1].setIcon(R.drawable.read_next_episode_selector);
            readerLayout.nextButton.setEnabled(true);
        } else {
            readerLayout.bottomBar.buttons[1].setIcon(R.drawable.read_next_episode_disable_press);
            readerLayout.nextButton.setEnabled(false);
        }
    }

    /**
     * One callback serves every request this activity makes; replies are routed by request code,
     * and codes not listed are ignored.
     */
    ComicRequestCallback comicRequestCallback = new ComicRequestCallback() {
        @Override
        public Context getContext() {
            return ReadActivity.this;
        }

        @Override
        public void onResult(int requestCode, Bundle bundle, Object response) {
            if (ComicRequestCodes.COMIC_DETAIL == requestCode) {
                onComicDetailLoaded(bundle, response);
            } else if (ComicRequestCodes.COMIC_EPISODES == requestCode) {
                applyComicDetail(response);
            } else if (ComicRequestCodes.BUY_EPISODE == requestCode) {
                onPurchaseResult(response, bundle);
            } else if (ComicRequestCodes.EPISODE_CHECK == requestCode) {
                onEpisodeDetailLoaded(bundle, response);
            } else if (ComicRequestCodes.UNLOCK_EPISODE == requestCode) {
                onUnlockResult(response);
            }
        }
    };

    private void onUnlockResult(Object response) {
        // On a success status, access is requested again with the returned unlock key. A null
        // reply or any other status only shows a failure toast.
        hideLoading();

        if (response != null) {
            UnlockResult unlockResult = (UnlockResult) response;

            if ("success".equals(unlockResult.status)) {
                requestEpisodeAccess(currentEpisode.id, unlockResult.unlockKey, comicRequestCallback);
            } else {
                Toast.makeText(ReadActivity.this, R.string.detail_unlock_fail,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ReadActivity.this, R.string.detail_unlock_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onEpisodeDetailLoaded(Bundle bundle, Object response) {
        hideLoading();

        // The reply is dropped after destruction, when the bundle lacks an id, or when it is for
        // another comic.
        if (response != null && !destroyed) {
            int comicId = bundle.getInt("id", -1);

            if (comicId != -1 && comicId == comicDetail.data.id) {
                ComicDetailResult result = (ComicDetailResult) response;

                if ("success".equals(result.status)) {
                    // This local shadows the field. If currentEpisode's id is absent from the
                    // returned list, the list is adopted and the episode is shown; if it is
                    // present, the unlock or buy flow runs again.
                    ComicDetailResult.ComicDetail comicDetail = result.data;

                    if (comicDetail != null && comicDetail.episodes != null) {
                        int index = lookupEpisode(comicDetail.episodes, currentEpisode.id);
                        if (index == -1) {
                            updateComicDetail(comicDetail);

                            switchEpisode(this.episodeId);
                        } else {
                            if (currentEpisode.unlockFee > 0) {
                                unlockOrOpenEpisode();
                            } else {
                                showBuyDialog(currentEpisode.price, currentEpisode.subscribe);
                            }
                        }
                    }
                }
            }
        }
    }

    private void onPurchaseResult(Object response, Bundle bundle) {
        hideLoading();

        // A success for the current episode reloads the detail, while any other status, or a
        // different episode id, shows the server's message. A null reply, or a reply after
        // destruction, shows the buy-failed toast.
        if (response != null && !destroyed) {
            PostResult postResult = (PostResult) response;
            int episodeId = bundle.getInt("episode_id", -1);

            if ("success".equals(postResult.status)
                    && currentEpisode.id == episodeId) {
                Toast.makeText(ReadActivity.this,
                        R.string.detail_buy_success, Toast.LENGTH_SHORT)
                        .show();

                reloadComicDetail(comicDetail.data.id, comicRequestCallback);
            } else {
                showPostError(postResult.message);
            }

            return;
        }

        Toast.makeText(ReadActivity.this, R.string.detail_buy_fail,
                Toast.LENGTH_SHORT).show();
    }

    private void applyComicDetail(Object response) {
        // The episodes reply replaces the detail, carrying over download status and sequence from
        // the previous object. A null reply or null data leaves everything unchanged.
        if (response != null) {
            ComicDetailResult detailResult = (ComicDetailResult) response;

            if (detailResult.data != null) {
                updateComicDetail(detailResult.data);
                // 附加下载信息，将comicDetail中的下载信息提取出来，增加到新的comicDetail里面
                this.comicDetail = mergeEpisodeState(detailResult, this.comicDetail);
            }
        }
    }

    private void onComicDetailLoaded(Bundle bundle, Object response) {
        // updated comic detail came
        // comic ID
        int comicId = bundle.getInt("id", -1);

        // 获取结果
        if (this.comicId == comicId
                && response != null) {
            ComicDetailResult result = (ComicDetailResult) response;

            if ("success".equals(result.status)) {
                // 将新的结果来附加返回的其它信息
                comicDetail = mergeEpisodeState(result, comicDetail);

                // just refresh UI
                updateNavButtons(indexOfEpisode(comicDetail,
                        episodeId));
            }
        }
    }

    /**
     * Matches episodes by id and copies downloadStatus into dest. A sequence is copied only when
     * it is not -1, so an unknown sequence never overwrites a known one. It mutates and returns
     * dest in place; the nested loops compare every pair, e.g. 100 by 100 episodes means 10,000
     * checks.
     */
    private ComicDetailResult mergeEpisodeState(ComicDetailResult dest, ComicDetailResult downloaded) {
        // merge downloading status to new result
        for (int i = 0, count = dest.data.episodes.length; i < count; i++) {
            for (int j = 0, jcount = downloaded.data.episodes.length; j < jcount; j++) {
                if (dest.data.episodes[i].id == downloaded.data.episodes[j].id) {
                    dest.data.episodes[i].downloadStatus = downloaded.data.episodes[j].downloadStatus;

                    if (downloaded.data.episodes[j].sequence != -1) {
                        dest.data.episodes[i].sequence = downloaded.data.episodes[j].sequence;
                    }
                }
            }
        }

        return dest;
    }

    /**
     * Returns 0, not -1, when the id is missing or the data is null, so callers' checks for 0 or
     * more pass and fall back to the first episode.
     */
    private static int indexOfEpisode(ComicDetailResult comicDetail, int episodeId) {
        if (comicDetail != null && comicDetail.data != null && comicDetail.data.episodes != null) {
            for (int i = 0, count = comicDetail.data.episodes.length; i < count; i++) {
                if (comicDetail.data.episodes[i].id == episodeId) {
                    return i;
                }
            }
        }

        return 0;
    }

    static ComicEpisode findEpisode(ComicDetailResult comicDetail, int episodeId) {
        if (comicDetail != null && comicDetail.data != null && comicDetail.data.episodes != null) {
            for (int i = 0, count = comicDetail.data.episodes.length; i < count; i++) {
                if (comicDetail.data.episodes[i].id == episodeId) {
                    return comicDetail.data.episodes[i];
                }
            }
        }

        return null;
    }

    /**
     * The count includes the episode itself: with 10 episodes and the match at index 7, this gives
     * 10 - 7 = 3. It returns 1 when there is no match.
     */
    private int getEpisodesAfter(ComicDetailResult comicDetail, int episodeId) {
        // 获取index后剩余的话数
        if (comicDetail != null && comicDetail.data != null && comicDetail.data.episodes != null) {
            for (int i = 0, count = comicDetail.data.episodes.length; i < count; i++) {
                if (comicDetail.data.episodes[i].id == episodeId) {
                    return count - i;
                }
            }
        }

        return 1;
    }

    /**
     * Shared by every pay dialog content built in onCreateDialog and reapplied in onPrepareDialog.
     */
    private View.OnClickListener payClickListener = new PayClickListener(this);

    /**
     * 广告监听
     */
    EventListener adEventListener = new AdEventListener(this);

    /**
     * AdView监听
     */
    private AdViewListener adViewListener = new AdViewListenerImpl(this);

    Runnable exitRunnable = new ExitRunnable(this);

    Runnable showAdRunnable = new ShowAdRunnable(this);

    /**
     * Registered in onCreate and unregistered in onDestroy under the broadcast name passed to
     * BroadcastUtils.
     */
    private BroadcastReceiver downloadUpdateReceiver = new DownloadUpdateReceiver(this);
}
