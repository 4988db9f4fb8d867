/*
 * Shows the downloads of one comic or book, chosen by an id in the launching intent, as a list
 * split into pages of 100 items with one tab per page. checkLoginAndReward loads the full list
 * from DownloadManager, selectPage copies the current page into visibleEpisodes or visibleBooks
 * and enables the start-all and stop-all buttons, and DownloadAdapter draws that page.
 * detailInfo.type picks the branch everywhere: 1 works on DownloadEpisodeInfo and 3 on
 * DownloadBookInfo. Tapping a row opens an action dialog chosen by its status, and the dialog's
 * buttons send start, pause or delete commands to a download service. Broadcasts and a 500 ms
 * handler poll reload the list while downloads run.
 */
package com.sysato.comic.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.download.util.DownloadManager;
import com.sysato.comic.layouts.PlaceholderItemView;
import com.sysato.comic.layouts.dialog.ConfirmDialogView;
import com.sysato.comic.layouts.dialog.DownloadDialogView;
import com.sysato.comic.layouts.items.DownloadSubBookItemView;
import com.sysato.comic.layouts.items.DownloadSubItemView;
import com.sysato.comic.models.DownloadBookInfo;
import com.sysato.comic.models.DownloadDetailInfo;
import com.sysato.comic.models.DownloadEpisodeInfo;
import com.sysato.comic.utils.ReceiverUtils;

import java.util.ArrayList;

/**
 * Holds all list, paging and refresh state on the UI thread; the bulk start and stop threads only
 * read copies of the lists, then report back through handler messages 1001 and 1002.
 */
public class DownloadListActivity extends TitleBarActivity  {
    /**
     * Created in onCreate before the first selectPage call, since selectPage ends with
     * adapter.notifyDataSetChanged().
     */
    private DownloadListActivity.DownloadAdapter adapter;

    private RecyclerView recyclerView;

    private LinearLayout tabLayout;

    /**
     * Zero-based index of the page shown; it is also the index of the selected tab in tabLayout
     * and the id given to that tab.
     */
    private int currentPage = 0;

    /**
     * Number of 100-item pages, rounded up; 0 when totalCount is 0.
     */
    private int pageCount = 0;

    /**
     * Size of the loaded full list, null entries included; selectPage skips nulls but still counts
     * them by index.
     */
    private int totalCount = 0;

    private TextView startAllButton;

    private TextView stopAllButton;

    private DownloadDetailInfo detailInfo;

    /**
     * Full list for type 1, replaced on every reload and shrunk in place by delete broadcasts;
     * stays null for type 3.
     */
    private ArrayList<DownloadEpisodeInfo> episodeList;

    /**
     * Items of the current page only, rebuilt by selectPage; the adapter indexes it by row
     * position.
     */
    private ArrayList<DownloadEpisodeInfo> visibleEpisodes;

    private ArrayList<DownloadBookInfo> visibleBooks;

    /**
     * Full list for type 3; stays null for type 1.
     */
    private ArrayList<DownloadBookInfo> bookList;

    /**
     * True while refreshRunnable is in its polling loop; new refresh requests then only set
     * pendingRefresh, so no second loop is queued.
     */
    private boolean refreshing = false;

    /**
     * Set when a refresh is asked for while one runs; refreshRunnable reads it to decide on one
     * more pass after polling stops.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews resolves detailInfo and calls finish() when it cannot; the early return then
        // skips the layout and receiver registration, which is why onDestroy checks detailInfo
        // before unregistering.
        initViews();
        if (detailInfo == null) {
            return;
        }
        parseOrder(detailInfo.title);
        setContentView(R.layout.activity_download_list_view);
        recyclerView = (RecyclerView) findViewById(R.id.download_list);
        tabLayout = (LinearLayout) findViewById(R.id.episode_list_tab_view);
        startAllButton = (TextView) findViewById(R.id.download_all_start);
        startAllButton.setOnClickListener(startAllListener);
        stopAllButton = (TextView) findViewById(R.id.download_all_stop);
        stopAllButton.setOnClickListener(stopAllListener);
        // The adapter and the buttons must exist before checkLoginAndReward, because selectPage
        // touches both.
        adapter = new DownloadAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Loads the list and shows the first page before the tabs are built, since buildTabs needs
        // totalCount and currentPage.
        checkLoginAndReward();
        buildTabs();
        // Registered last; update actions trigger a reload, delete actions remove one item from
        // the loaded list.
        ReceiverUtils.registerReceiver(this,downloadReceiver,"download_update_comic_broadcast",
                "download_delete_comic_broadcast","download_update_book_broadcast",
                "download_delete_book_broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (detailInfo != null) {
            ReceiverUtils.unregisterReceiver(this,downloadReceiver);
        }
        // Stops the 500 ms poll so refreshRunnable does not reload the list after the activity is
        // gone.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void handlePushMessage(Message msg) {
        // Codes come from this class's own listeners: 1000 from startListener, 1001 from
        // startAllListener, 1002 from stopAllListener and 1003 from pauseListener. 1000 leaves
        // dialogs alone, while the others call dismissDialog before the toast.
        switch (msg.what){
            case 1000:
                showToast(R.string.download_task_add_finish);
                break;
            case 1001:
                dismissDialog();
                showToast(R.string.download_cur_page_task_add_finish);
                break;
            case 1002:
                dismissDialog();
                showToast(R.string.download_cur_page_task_pause_finish);
                break;
            case 1003:
                dismissDialog();
                showToast(R.string.download_cur_task_pause_finish);
                break;
        }
        // Every message, handled here or not, is still passed to the superclass.
        super.handlePushMessage(msg);
    }

    /**
     * Shows a short toast centred on screen instead of at the default bottom position.
     */
    private void showToast(int msgId){
        Toast toast = Toast.makeText(this,getString(msgId),Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Reloads the full list from DownloadManager for the current type and then re-shows
     * currentPage; refreshRunnable calls it on every poll.
     */
    private void checkLoginAndReward() {
        // Type 1 loads episodes and type 3 loads books. totalCount follows the loaded list and is
        // 0 when that list is empty or null.
        if(1 == detailInfo.type){
            episodeList = DownloadManager.getEpisodesByCartoon(detailInfo.id);
            totalCount = episodeList != null ? episodeList.size() : 0;
        }else if(3 == detailInfo.type){
            bookList = DownloadManager.getBooksByCartoon(detailInfo.id);
            totalCount = bookList != null ? bookList.size() : 0;
        }
        // each page (and tab) holds 100 items
        pageCount = totalCount / 100 + ((totalCount % 100 == 0) ? 0 : 1);
        // currentPage is kept, so a reload stays on the page the user chose.
        selectPage(currentPage);
    }

    /**
     * Fills the visible list with one page's items and, scanning the whole list rather than just
     * that page, decides whether any item can be started or stopped.
     */
    private void selectPage(int page){
        boolean canStart = false;
        boolean canStop = false;
        currentPage = page;
        if(detailInfo.type == 1){
            if(visibleEpisodes == null){
                visibleEpisodes = new ArrayList<>();
            }else{
                visibleEpisodes.clear();
            }
            for(int i = 0;i < totalCount; i++){
                if(null == episodeList.get(i)){
                    continue;
                }
                // Keeps index i when currentPage*100 <= i < currentPage*100 + page size; with 250
                // items, page 2 keeps indexes 200 to 249.
                if(i >= currentPage * 100 && i < (currentPage * 100 + getPageItemCount(currentPage))){
                    visibleEpisodes.add(episodeList.get(i));
                }
                // Statuses 1, 5 and 6 enable stop-all and 0, 3 and 4 enable start-all, the same
                // sets isStoppable and isStartable use for the bulk actions; any other status
                // enables neither.
                switch (episodeList.get(i).status){
                    case 1:
                    case 5:
                    case 6:
                        canStop = true;
                        break;
                    case 0:
                    case 3:
                    case 4:
                        canStart = true;
                        break;
                }
            }
        }else if(detailInfo.type == 3){
            if(visibleBooks == null){
                visibleBooks = new ArrayList<>();
            }else{
                visibleBooks.clear();
            }
            for(int i = 0;i < totalCount; i++){
                if(null == bookList.get(i)){
                    continue;
                }
                if(i >= currentPage * 100 && i < (currentPage * 100 + getPageItemCount(currentPage))){
                    visibleBooks.add(bookList.get(i));
                }
                switch (bookList.get(i).status){
                    case 1:
                    case 5:
                    case 6:
                        canStop = true;
                        break;
                    case 0:
                    case 3:
                    case 4:
                        canStart = true;
                        break;
                }
            }
        }

        // setSelected drives the button's look and setClickable its response to taps, so both
        // change together.
        startAllButton.setClickable(canStart);
        startAllButton.setSelected(canStart);
        stopAllButton.setClickable(canStop);
        stopAllButton.setSelected(canStop);

        // While anything can be stopped, a reload is scheduled in 500 ms; when refreshRunnable is
        // the caller, refreshing is true and only pendingRefresh is set, which refreshRunnable
        // itself then consumes.
        if(canStop){
            if(!refreshing){
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable,500);
            }else{
                pendingRefresh = true;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the last page can be short: with 250 items and 3 pages, page 2 gives 250 - 200 = 50 and
     * every other page 100. When pageCount is 0 no page matches and 100 comes back, but
     * getItemCount does not call this then.
     */
    public int getPageItemCount(int page) {
        return page == pageCount - 1 ? totalCount - page * 100 : 100;
    }

    private void initViews() {
        // The extra holds a detail id, not a parcel; a missing extra (-1) or a null result from
        // findDetail both end in finish().
        Intent intent = getIntent();
        if (intent != null) {
            int detailId = intent.getIntExtra("download_detail_info", -1);
            if (detailId != -1) {
                detailInfo = DownloadManager.findDetail(detailId);
            }
        }
        if (detailInfo == null) {
            finish();
        }
    }

    /**
     * Rebuilds one tab per 100 items from scratch, so the delete branches call it again after the
     * count changes.
     */
    private void buildTabs() {
        tabLayout.removeAllViews();
        if (totalCount > 0){
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            for(int i = 0; i < totalCount; i += 100){
                TextView tabView = (TextView) layoutInflater
                        .inflate(R.layout.activity_detail_episode_item_tab_view,tabLayout,false);
                tabView.setOnClickListener(tabClickListener);
                int rangeEnd = i + 100;
                // Labels a tab with its 1-based range, for example 201 to 250 for the last tab of
                // 250 items; a tab holding a single item, such as item 201 of 201, shows just that
                // number.
                if(i + 1 != (rangeEnd >= totalCount ? totalCount:rangeEnd)){
                    tabView.setText(getString(R.string.detail_episode_tab_text,i+1,
                            (rangeEnd >= totalCount ? totalCount:rangeEnd)));
                }else{
                    tabView.setText(String.valueOf((i+1)));
                }
                // The view id is the page index, which tabClickListener reads back as the page to
                // show.
                tabView.setId(i/100);
                tabLayout.addView(tabView);
            }
            // Only the current tab is marked; all other tabs are freshly inflated views and start
            // unselected.
            tabLayout.getChildAt(currentPage).setSelected(true);
            ((TextView)tabLayout.getChildAt(currentPage)).setTextColor(getResources().getColor(R.color.green));
        }
    }

    // statuses from which a download can be (re)started
    private boolean isStartable(int state){
        return state == 4 || state == 3 ||
                state == 0;
    }

    // statuses of downloads that are running or queued
    private boolean isStoppable(int state){
        return state == 5 || state == 6 ||
                state == 1;
    }

    /**
     * Update broadcasts reload only when their id matches this item; delete broadcasts are not
     * filtered by id and remove the matching entry from the list already loaded.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("download_update_comic_broadcast".equals(action)
                    || "download_update_book_broadcast".equals(action)){
                int cartoonId = intent.getIntExtra("download_detail_info",-1);
                if(cartoonId == detailInfo.id){
                    // Posts without delay so the change shows at once; during a running poll only
                    // pendingRefresh is set.
                    if(!refreshing){
                        handler.removeCallbacks(refreshRunnable);
                        handler.post(refreshRunnable);
                    }else{
                        pendingRefresh = true;
                    }
                }
            }else if("download_delete_comic_broadcast".equals(action)){
                DownloadEpisodeInfo episodeInfo = intent.getParcelableExtra("detail_episode_info");
                // Closes the loading dialog that confirmDeleteListener opened before sending the
                // delete command.
                dismissDialog();
                for(int deleteIdx = 0; deleteIdx < episodeList.size(); deleteIdx++){
                    // Only the first matching entry is removed, and the loop stops there.
                    if(episodeList.get(deleteIdx).episodeId == episodeInfo.episodeId){
                        episodeList.remove(deleteIdx);
                        break;
                    }
                }
                // With nothing left to show the activity closes; otherwise paging is recomputed
                // from the new size.
                if(episodeList.size() == 0){
                    finish();
                }else{
                    totalCount = episodeList.size();
                    pageCount = totalCount / 100 + ((totalCount % 100 == 0) ? 0 : 1);
                    // Clamps a page that no longer exists: 101 items with page 1 shown drop to
                    // 100, pageCount becomes 1 and currentPage moves back to 0.
                    if(currentPage >= pageCount){
                        currentPage = pageCount - 1;
                    }
                    // Tabs are rebuilt before selectPage so the highlighted tab matches the
                    // clamped page.
                    buildTabs();
                    selectPage(currentPage);
                }
            }else if("download_delete_book_broadcast".equals(action)){
                // Same steps as the episode branch, matched by chapterId instead of episodeId.
                DownloadBookInfo bookInfo = intent.getParcelableExtra("detail_chapter_info");
                dismissDialog();
                for(int deleteIdx = 0; deleteIdx < bookList.size(); deleteIdx++){
                    if(bookList.get(deleteIdx).chapterId == bookInfo.chapterId){
                        bookList.remove(deleteIdx);
                        break;
                    }
                }
                if(bookList.size() == 0){
                    finish();
                }else{
                    totalCount = bookList.size();
                    pageCount = totalCount / 100 + ((totalCount % 100 == 0) ? 0 : 1);
                    if(currentPage >= pageCount){
                        currentPage = pageCount - 1;
                    }
                    buildTabs();
                    selectPage(currentPage);
                }
            }
        }
    };

    // reloads the list and keeps polling every 500 ms while downloads of this item are active
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before reloading so that selectPage, called inside, records pendingRefresh
            // instead of posting another copy of this runnable.
            refreshing = true;
            checkLoginAndReward();
            // When DownloadManager reports nothing left for this id, polling stops and refreshing
            // clears; a request that came in meanwhile, including one recorded by the reload just
            // done, still gets one more pass in 500 ms.
            if(!DownloadManager.hasEpisodeFor(detailInfo.id) && !DownloadManager.hasBookFor(detailInfo.id)){
                refreshing = false;
                if (pendingRefresh) {
                    pendingRefresh=false;
                    handler.postDelayed(refreshRunnable, 500);
                }
                adapter.notifyDataSetChanged();
            }else {
                // Otherwise the loop continues every 500 ms with refreshing left true, and the
                // pending flag is cleared because this post already covers it.
                pendingRefresh=false;
                handler.postDelayed(refreshRunnable, 500);
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tab's id is its page index from buildTabs; the old tab is found through
            // currentPage before that field changes.
            int oldPosition = v.getId();
            if(oldPosition != currentPage){
                TextView oldTab = (TextView)tabLayout.getChildAt(currentPage);
                if(oldTab != null){
                    oldTab.setSelected(false);
                    oldTab.setTextColor(getResources().getColor(R.color.black));
                }
                currentPage = oldPosition;
                v.setSelected(true);
                ((TextView)v).setTextColor(getResources().getColor(R.color.green));
            }
            // Called even for the tab already shown, which rebuilds that page's rows.
            selectPage(oldPosition);
        }
    };

    private View.OnClickListener startAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The loading dialog stays up until message 1001 arrives from the worker thread.
            showLoadingDialog(1000);
            // Shallow copies taken on the UI thread, so the worker iterates lists that later
            // reloads or deletes cannot change under it; the item objects themselves are shared.
            final ArrayList<DownloadBookInfo> books = bookList != null ? new ArrayList<DownloadBookInfo>(bookList) : null;
            final ArrayList<DownloadEpisodeInfo> episodes = episodeList != null ? new ArrayList<DownloadEpisodeInfo>(episodeList) : null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only items isStartable accepts are passed on, so items in any other status
                    // are left alone.
                    if(detailInfo.type == 3){
                        ArrayList<DownloadBookInfo> list = new ArrayList<>();
                        for(int i = 0;i < books.size(); i++){
                            if(isStartable(books.get(i).status)){
                                list.add(books.get(i));
                            }
                        }
                        DownloadManager.startBooks(DownloadListActivity.this,list);
                    }else if(detailInfo.type == 1){
                        ArrayList<DownloadEpisodeInfo> list = new ArrayList<>();
                        for(int i = 0;i < episodes.size(); i++){
                            if(isStartable(episodes.get(i).status)){
                                list.add(episodes.get(i));
                            }
                        }
                        DownloadManager.startEpisodes(DownloadListActivity.this,list);
                    }
                    // Reports back to the UI thread through handler, which dismisses the dialog
                    // and shows a toast.
                    handler.sendEmptyMessage(1001);
                }
            }).start();
        }
    };

    private View.OnClickListener stopAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors startAllListener, filtering with isStoppable and answering with message
            // 1002.
            showLoadingDialog(1000);
            final ArrayList<DownloadBookInfo> books = bookList != null ? new ArrayList<DownloadBookInfo>(bookList) : null;
            final ArrayList<DownloadEpisodeInfo> episodes = episodeList != null ? new ArrayList<DownloadEpisodeInfo>(episodeList) : null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(detailInfo.type == 3){
                        ArrayList<DownloadBookInfo> list = new ArrayList<>();
                        for(int i = 0;i < books.size(); i++){
                            if(isStoppable(books.get(i).status)){
                                list.add(books.get(i));
                            }
                        }
                        DownloadManager.pauseBooks(DownloadListActivity.this,list);
                    }else if(detailInfo.type == 1){
                        ArrayList<DownloadEpisodeInfo> list = new ArrayList<>();
                        for(int i = 0;i < episodes.size(); i++){
                            if(isStoppable(episodes.get(i).status)){
                                list.add(episodes.get(i));
                            }
                        }
                        DownloadManager.pauseEpisodes(DownloadListActivity.this,list);
                    }
                    handler.sendEmptyMessage(1002);
                }
            }).start();
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag is the item bound in onBindViewHolder; both types go into the bundle
            // under the same key, which the dialog builders read back by detailInfo.type.
            Object tagObj = view.getTag();
            if (null != tagObj) {
                int state = -1;
                Bundle bundle = new Bundle(1);
                if(tagObj instanceof DownloadEpisodeInfo){
                    state = ((DownloadEpisodeInfo) tagObj).status;
                    bundle.putParcelable("download_select_episode",(DownloadEpisodeInfo)tagObj);
                }else if(tagObj instanceof DownloadBookInfo){
                    state = ((DownloadBookInfo) tagObj).status;
                    bundle.putParcelable("download_select_episode",(DownloadBookInfo)tagObj);
                }
                // Status 0 or 4 offers start, 1 offers pause and 2 offers reading; taps on rows in
                // any other status, including 3, 5 and 6, do nothing.
                switch (state){
                    case 0:
                    case 4:
                        showDialogWithArgs("DOWNLOAD_START_DIALOG_TAG", bundle);
                        break;
                    case 1:
                        showDialogWithArgs("pause_dialog_tag", bundle);
                        break;
                    case 2:
                        showDialogWithArgs("finish_dialog_tag", bundle);
                        break;
                }
            }
        }
    };

    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object != null) {
                // The tag comes from the dialog built for pause_dialog_tag and is cast by
                // detailInfo.type, so it must be the type createActionDialog stored.
                dismissFragment("pause_dialog_tag");
                if(detailInfo.type == 1){
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)object;
                    sendEpisodeCommand(episodeInfo,3);
                }else if(detailInfo.type == 3) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo)object;
                    sendBookCommand(bookInfo,3);
                }
                // Message 1003 dismisses any dialog and shows a toast.
                handler.sendEmptyMessage(1003);
            }
        }
    };

    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object != null) {
                dismissFragment("DOWNLOAD_START_DIALOG_TAG");
                if(detailInfo.type == 1){
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)object;
                    // No loading dialog is opened for a single start, and message 1000 only shows
                    // a toast.
                    sendEpisodeCommand(episodeInfo,7);
                }else if(detailInfo.type == 3) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo)object;
                    sendBookCommand(bookInfo,7);
                }
                handler.sendEmptyMessage(1000);
            }
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object != null) {
                dismissFragment("finish_dialog_tag");
                if(detailInfo.type == 1){
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)object;
                    // Opens the reader for the downloaded item; episodes go by cartoon and episode
                    // id, books by book and chapter id.
                    openReadOrDetail(episodeInfo.cartoonId,episodeInfo.episodeId,false);
                }else if(detailInfo.type == 3) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo)object;
                    openBookReaderWithAd(bookInfo.bookId,bookInfo.chapterId,false);
                }
            }
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object != null) {
                // The delete button sits on all three action dialogs, so each tag is dismissed
                // without knowing which one is open.
                dismissFragment("finish_dialog_tag");
                dismissFragment("DOWNLOAD_START_DIALOG_TAG");
                dismissFragment("pause_dialog_tag");
                if(detailInfo.type == 1){
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)object;
                    // The confirm dialog asks first; nothing is sent to the service from here.
                    showDeleteDialog(episodeInfo);
                }else if(detailInfo.type == 3) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo)object;
                    showDeleteDialog(bookInfo);
                }
            }
        }
    };

    private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object != null) {
                dismissFragment("delete_dialog_tag");
                // The loading dialog stays up until the delete broadcast reaches downloadReceiver,
                // which calls dismissDialog.
                showLoadingDialog(1009);
                if(detailInfo.type == 1){
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)object;
                    sendEpisodeCommand(episodeInfo,4);
                }else if(detailInfo.type == 3) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo)object;
                    sendBookCommand(bookInfo,4);
                }
            }
        }
    };

    private View.OnClickListener cancelDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissFragment("delete_dialog_tag");
        }
    };


    /**
     * Builds the two-button dialog shared by the start, pause and read actions; type1 and type2
     * are string resources for the labels, and the callers below always put delete on the second
     * button.
     */
    private View createActionDialog(Bundle args,int type1,int type2,
                                    View.OnClickListener leftListener,
                                    View.OnClickListener rightListener) {
        DownloadDialogView dialogView = new DownloadDialogView(this);
        if(detailInfo.type == 1){
            DownloadEpisodeInfo episodeInfo = args.getParcelable("download_select_episode");
            if(episodeInfo != null){
                dialogView.setTitle(episodeInfo.title);
            }
            // The item is stored even when null, and each listener skips its work when the tag it
            // gets is null.
            dialogView.setItemTag(episodeInfo);
        }else if(detailInfo.type == 3){
            DownloadBookInfo bookInfo = args.getParcelable("download_select_episode");
            if(bookInfo != null){
                dialogView.setTitle(bookInfo.title);
            }
            dialogView.setItemTag(bookInfo);
        }
        dialogView.setFirstItemText(type1);
        dialogView.setSecondItemText(type2);
        dialogView.setFirstItemListener(leftListener);
        dialogView.setSecondItemListener(rightListener);
        return dialogView;
    }

    @Override
    protected View buildDialogView(String tag, Bundle args) {
        // Maps each tag this activity passes to showDialogWithArgs to its view; any other tag goes
        // to the superclass.
        if ("DOWNLOAD_START_DIALOG_TAG".equals(tag)) {
            return createActionDialog(args,R.string.download_start_text,R.string.delete,startListener, deleteListener);
        } else if ("pause_dialog_tag".equals(tag)) {
            return createActionDialog(args,R.string.download_state_pause,R.string.delete,pauseListener, deleteListener);
        } else if ("finish_dialog_tag".equals(tag)) {
            return createActionDialog(args,R.string.download_read_text,R.string.delete,finishListener, deleteListener);
        } else if ("delete_dialog_tag".equals(tag)) {
            ConfirmDialogView dlgView = new ConfirmDialogView(this);
            if(detailInfo.type == 1){
                DownloadEpisodeInfo episodeInfo = args.getParcelable("download_select_episode");
                if(episodeInfo != null){
                    // The confirm tag is set only for a non-null item, and confirmDeleteListener
                    // does nothing without one.
                    dlgView.setConfirmTag(episodeInfo);
                }
            }else if(detailInfo.type == 3){
                DownloadBookInfo bookInfo = args.getParcelable("download_select_episode");
                if(bookInfo != null){
                    dlgView.setConfirmTag(bookInfo);
                }
            }
            dlgView.setMessage(R.string.confirm_delete);
            dlgView.setCancelClickListener(cancelDeleteListener);
            dlgView.setConfirmText(R.string.delete);
            dlgView.setConfirmClickListener(confirmDeleteListener);
            return dlgView;
        } else {
            return super.buildDialogView(tag, args);
        }
    }

    /**
     * Both overloads store the item under the same key the action dialogs use, so buildDialogView
     * reads it the same way.
     */
    private void showDeleteDialog(DownloadEpisodeInfo episodeInfo){
        Bundle args = new Bundle(1);
        args.putParcelable("download_select_episode",episodeInfo);
        showDialogWithArgs("delete_dialog_tag", args);
    }

    private void showDeleteDialog(DownloadBookInfo bookInfo){
        Bundle args = new Bundle(1);
        args.putParcelable("download_select_episode",bookInfo);
        showDialogWithArgs("delete_dialog_tag", args);
    }

    /**
     * Sends one command to the episode download service as the "type" extra: 3 from pauseListener,
     * 4 from confirmDeleteListener, 7 from startListener.
     */
    private void sendEpisodeCommand(DownloadEpisodeInfo data, int type) {
        Intent intent = new Intent("com.sysato.comic.download.services.IDownloadService");
        intent.putExtra("type",type);
        intent.putExtra("detail_episode_info",data);
        // From Android 5.0 startService rejects implicit intents, so the package is set to this
        // app to make the intent explicit.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            intent.setPackage(getPackageName());
        }
        startService(intent);
    }

    private void sendBookCommand(DownloadBookInfo data,int type) {
        // Same steps as sendEpisodeCommand, aimed at the book service and carrying the item as
        // detail_chapter_info.
        Intent intent = new Intent("com.sysato.comic.download.services.IDownloadBookService");
        intent.putExtra("type",type);
        intent.putExtra("detail_chapter_info",data);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            intent.setPackage(getPackageName());
        }
        startService(intent);
    }

    /**
     * Draws only the current page; view type 3 gives episode rows, 2 book rows, and anything else
     * a placeholder.
     */
    private class DownloadAdapter extends RecyclerView.Adapter {
        private ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        private ViewGroup.LayoutParams matchWidthParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        private Context context;

        public DownloadAdapter(Context context) {
            this.context = context;
        }

        /**
         * The holder constructor chosen here sets the only non-null view field, and
         * onBindViewHolder reads that field by the same view type, so both must agree with
         * getItemViewType.
         */
        public EpisodeViewHolder buildViewHolder(ViewGroup parent,
                                                 int viewType) {
            EpisodeViewHolder holderView = null;
            if (2 == viewType) {
                DownloadSubBookItemView itemView = new DownloadSubBookItemView(context);
                holderView = new EpisodeViewHolder(itemView);
            }else if (3 == viewType) {
                DownloadSubItemView itemView = new DownloadSubItemView(context);
                holderView = new EpisodeViewHolder(itemView);
            } else {
                PlaceholderItemView itemView = new PlaceholderItemView(context);
                holderView = new EpisodeViewHolder(itemView);
            }
            return holderView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            return buildViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            switch (type) {
                case 2:
                    DownloadBookInfo bookInfo = visibleBooks.get(position);
                    DownloadSubBookItemView bookItemView = ((EpisodeViewHolder) holder).bookItemView;
                    bookItemView.setProgress(bookInfo);
                    bookItemView.setDownloadState(bookInfo.status,context);
                    bookItemView.setEpisodeTitle(bookInfo.title);
                    bookItemView.setTag(bookInfo);
                    bookItemView.measureAll();
                    bookItemView.setOnClickListener(itemClickListener);
                    // The first row of each page hides its top divider line.
                    if (0 == position) {
                        bookItemView.hideLine();
                    } else {
                        bookItemView.showLine();
                    }
                    break;
                case 3:
                    DownloadEpisodeInfo episodeInfo = visibleEpisodes.get(position);
                    DownloadSubItemView itemView = ((EpisodeViewHolder) holder).episodeItemView;
                    itemView.setProgress(episodeInfo);
                    itemView.setState(episodeInfo.status,context);
                    itemView.setCover(episodeInfo.cover);
                    itemView.setEpisodeTitle(episodeInfo.title);
                    itemView.setTag(episodeInfo);
                    itemView.measureAll();
                    itemView.setOnClickListener(itemClickListener);
                    // As for book rows, the first episode row of a page hides its dividing head.
                    if (0 == position) {
                        ((EpisodeViewHolder) holder).episodeItemView.hideDividingHead();
                    } else {
                        ((EpisodeViewHolder) holder).episodeItemView.showDividingHead();
                    }
                    break;
            }
        }

        private class EpisodeViewHolder extends RecyclerView.ViewHolder  {
            private DownloadSubItemView episodeItemView;
            private DownloadSubBookItemView bookItemView;
            private PlaceholderItemView defaultItemView;

            public EpisodeViewHolder(DownloadSubItemView itemView) {
                super(itemView);
                this.episodeItemView = itemView;
            }

            public EpisodeViewHolder(DownloadSubBookItemView itemView) {
                super(itemView);
                this.bookItemView = itemView;

            }

            public EpisodeViewHolder(PlaceholderItemView itemView) {
                super(itemView);
                this.defaultItemView = itemView;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // While the current page has rows the type follows detailInfo.type; with no rows at
            // all, type 1 yields the single placeholder row that getItemCount reports.
            if ((visibleBooks != null && 0 != visibleBooks.size()) || visibleEpisodes != null && 0 != visibleEpisodes.size()) {
                // Positions beyond the page size get -1, which buildViewHolder also turns into a
                // placeholder.
                if (position < getItemCount()) {
                    if (1 == detailInfo.type) {
                        return 3;
                    } else if (3 == detailInfo.type) {
                        return 2;
                    }
                }
                return -1;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // A non-empty full list gives the current page's size; otherwise one placeholder row
            // stays visible.
            if ((null != episodeList && 0 != episodeList.size()) || null !=bookList && 0 != bookList.size()) {
                return getPageItemCount(currentPage);
            }
            return 1;
        }
    }

}
