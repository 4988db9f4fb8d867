/*
 * Shows one of two message lists in a swipe list, chosen by the "message_type" intent extra: type
 * 3 shows manga messages, and any other value shows system messages. System messages come from
 * SystemMessageLoader through loadCallback and have their read state changed in SystemMessageDb.
 * Manga messages come from the local MangaMessageStore cache or, when that is empty, from
 * ReadingApi, whose results reach the two @Subscribe handlers on the main thread. onCreate wires
 * the adapter listeners for the chosen type and onStart loads that list. The adapter footer type
 * is set to 1 when a load starts, 0 when a manga result arrives and 3 when one fails.
 */
package com.sysato.comic.apps;

import org.greenrobot.eventbus.Subscribe;

import app.activity.BaseToolbarActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dormenix.SystemMessageDb;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.message.R;
import com.sysato.comic.view.swipelistview.SwipeListView;
import com.bravovio.web.ServiceError;

import java.util.ArrayList;
import java.util.Collections;

import app.comic.util2.MangaMessageStore;
import app.comic.util2.SpmReporter;

import org.greenrobot.eventbus.ThreadMode;

import app.home.model.ListResult;
import app.home.model.NoticeListResult;

import extras.PageSource;

import app.dialog4.CancelableDialogFragment;

import api.reading.ReadingApi;
import app.settings.UserSettings;
import app.navigate.Navigator;
import app.api.AppRouter;
import api.RequestCodes;
import app.account2.UserSession;
import app.message.SystemMessageLoader;
import adapter.MessageListAdapter2;
import com.sysato.comic.page.lifecycle.PageObserver;

public class SystemMessageActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Read once in onCreate; a missing intent or extra leaves it at 0, which selects the system
     * list like any value other than 3.
     */
    private int messageType;
    private SwipeListView swipeListView;
    private MessageListAdapter2 adapter;
    /**
     * Manga message id for ReadingApi calls, taken from UserSettings in onCreate and again
     * whenever cached manga messages are shown; it is the fetch id when the cache is empty and the
     * id sent with a clear.
     */
    private int requestId;

    /**
     * Fixed request code passed to SystemMessageLoader on every system message load.
     */
    private static final int REQUEST_LOAD = 1201;
    /**
     * Acts only on a non-null ArrayList: a non-empty list becomes the adapter's unread items and
     * an empty one empties the list via setReadItems(null); null or any other result type leaves
     * the adapter unchanged.
     */
    private SystemMessageLoader.MessageCallback loadCallback = new SystemMessageLoader.MessageCallback() {

        @Override
        public void onLoaded(Object result) {
            if (result == null) {
                return;
            }
            if (result instanceof ArrayList) {
                ArrayList systemMessages = (ArrayList) result;
                if (systemMessages.size() > 0) {
                    adapter.setUnreadItems(systemMessages);
                } else {
                    adapter.setReadItems(null);
                }
            }
        }
    };

    /**
     * Registered as the system list's delete listener: it marks the message at the tagged position
     * unread in SystemMessageDb, then closes any swiped-open row and reloads the list from the
     * loader.
     */
    private View.OnClickListener systemItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The view tag holds the adapter position; an untagged view skips the database update
            // but still closes rows and reloads.
            if (tag != null) {
                int position = (Integer) tag;
                final NoticeListResult.Notice message = (NoticeListResult.Notice) adapter.getItem(position);
                if (message != null) {
                    SystemMessageDb.markMessageUnread(getApplicationContext(), message.id);
                }
            }
            swipeListView.closeOpenedItems();
            loadSystemMessages();
        }
    };

    /**
     * Registered as the system list's item click listener: it reports the click with the message
     * id, marks the message read, reloads the list, and opens the message url only when it is
     * non-empty.
     */
    private View.OnClickListener systemItemOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                final NoticeListResult.Notice message = (NoticeListResult.Notice) adapter.getItem(position);
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", message.id);
                    SpmReporter.reportClick("system_message.message.item", bundle);
                    SystemMessageDb.markMessageRead(getApplicationContext(), message);
                    loadSystemMessages();
                    if (!TextUtils.isEmpty(message.url)) {
                        AppRouter.openUrl(
                            getApplicationContext(), message.url, SpmReporter.buildMainSpm("system_message.message.item"));
                    }
                }
            }
        }
    };

    /**
     * Used as the manga list's action listener: it sets the footer type to 1 and fetches with the
     * manga message id stored in UserSettings, and the outcome comes back through
     * onGetMessageEvent or onRequestError.
     */
    private View.OnClickListener markAllReadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            adapter.setFooterType(1);
            ReadingApi.fetchItem(UserSettings.getMangaMessageId(SystemMessageActivity.this), helper);
        }
    };

    /**
     * Reports the click, marks the item read in MangaMessageStore and redisplays the list, opens
     * the url when present, and then always calls Navigator.openType18 with the item id, so an
     * item with a url triggers both calls.
     */
    private View.OnClickListener mangaItemOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                final ListResult.ArticleItem message = (ListResult.ArticleItem) adapter.getItem(position);
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", message.id);
                    SpmReporter.reportClick("manga_message.message.item", bundle);
                    MangaMessageStore.markMessageRead(message.id);
                    loadMangaMessages();
                    if (!TextUtils.isEmpty(message.url)) {
                        AppRouter.openUrl(
                            getApplicationContext(), message.url,
                            SpmReporter.buildMainSpm("manga_message.message.item"));
                    }
                    Navigator.openType18(SystemMessageActivity.this, message.id);
                }
            }
        }
    };

    /**
     * Sends fetchItemDetail with first argument 1 for the item, removes it from the local store,
     * then closes open rows and reloads; if that leaves the store empty, loadMangaMessages falls
     * back to a network fetch behind the loading dialog.
     */
    private View.OnClickListener mangaItemDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                final ListResult.ArticleItem message = (ListResult.ArticleItem) adapter.getItem(position);
                if (message != null) {
                    ReadingApi.fetchItemDetail(1, message.id, helper);
                    MangaMessageStore.removeMessage(message.id);
                }
            }
            swipeListView.closeOpenedItems();
            loadMangaMessages();
        }
    };

    /**
     * Dialog tags: each is matched in createDialogView or createDialogFragment and passed to
     * showDialog and dismissDialog.
     */
    private static final String TAG_CLEAR_MESSAGE = "clear_manga_message_dialog_tag";

    private static final String TAG_SHOW_LOADING = "show_loading";

    /**
     * Confirming dismisses the dialog and sends fetchItemDetail with first argument 2 and
     * requestId only when an access token exists; the local store is wiped and the list emptied in
     * every case.
     */
    private View.OnClickListener clearConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissDialog(TAG_CLEAR_MESSAGE);
            if (UserSession.hasAccessToken()) {
                ReadingApi.fetchItemDetail(2, requestId, helper);
            }
            MangaMessageStore.clearMessages();
            swipeListView.closeOpenedItems();
            adapter.setReadItems(null);
            ToastUtils.showShort(getString(R.string.message_cleared));
        }
    };

    private View.OnClickListener clearCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissDialog(TAG_CLEAR_MESSAGE);
        }
    };

    /**
     * Prefers the cache: a non-empty cache fills the adapter at once and refreshes requestId; a
     * null or empty cache shows the non-cancelable loading dialog and fetches with the current
     * requestId, and the result or error handler then dismisses that dialog.
     */
    private void loadMangaMessages() {
        ListResult.ArticleItem[] messages = MangaMessageStore.getMessages();
        if (messages != null && messages.length > 0) {
            // The array is copied into a list sized to it, because the adapter takes an ArrayList
            // of items.
            ArrayList<ListResult.ArticleItem> nMessages = new ArrayList<ListResult.ArticleItem>(messages.length);
            Collections.addAll(nMessages, messages);
            adapter.setUnreadItems(nMessages);
            requestId = UserSettings.getMangaMessageId(this);
        } else {
            showDialog(TAG_SHOW_LOADING);
            ReadingApi.fetchItem(requestId, helper);
        }
    }

    /**
     * Starts a load with the fixed REQUEST_LOAD code; the outcome reaches the adapter only through
     * loadCallback.
     */
    private void loadSystemMessages() {
        SystemMessageLoader.loadMessages(this, REQUEST_LOAD, null,loadCallback);
    }

    /**
     * The loading dialog cannot be cancelled by the user, so it stays until onGetMessageEvent or
     * onRequestError dismisses it; other tags are left to the base class.
     */
    @Override
    protected Fragment createDialogFragment(String tag) {
        if (TAG_SHOW_LOADING.equals(tag)) {
            CancelableDialogFragment cancelableDialogFragment = new CancelableDialogFragment();
            cancelableDialogFragment.setCancelable(false);
            return cancelableDialogFragment;
        }
        return super.createDialogFragment(tag);
    }

    /**
     * Builds the clear-confirmation view bound to clearConfirmListener and clearCancelListener;
     * any other tag is left to the base class.
     */
    @Override
    protected View createDialogView(String tag) {
        if (TAG_CLEAR_MESSAGE.equals(tag)) {
            DialogMessageConfirmView dialogMessageConfirmView = new DialogMessageConfirmView(this);
            dialogMessageConfirmView.setMessage(R.string.message_clear_confirm);
            dialogMessageConfirmView.setConfirmClickListener(clearConfirmListener);
            dialogMessageConfirmView.setCancelClickListener(clearCancelListener);
            return dialogMessageConfirmView;
        }

        return super.createDialogView(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            messageType = intent.getIntExtra("message_type", 0);
        }
        if (messageType == 3) {
            setTitleRes(R.string.message_manga_title);
            getLifecycle().addObserver(new PageObserver(this, "43"));
        } else {
            setTitleRes(R.string.message_system_title);
            getLifecycle().addObserver(new PageObserver(this, "40"));
        }
        setContentView(R.layout.message_system_list);
        // setContentView must run first, otherwise the swipe list view cannot be found in the
        // layout.
        swipeListView = (SwipeListView) findViewById(R.id.w);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The left offset is the screen width minus the delete width dimension, e.g. 1080 px wide
        // with a 180 px delete width gives 900.
        swipeListView.setOffsetLeft(dm.widthPixels - getResources().getDimension(R.dimen.message_delete_width));
        adapter = new MessageListAdapter2(this);
        swipeListView.setAdapter(adapter);
        if (messageType == 3) {
            adapter.setTitleRes(R.string.message_manga_empty);
            // Only the manga type calls initHelper, and only the manga listeners make the
            // ReadingApi calls that take helper.
            initHelper();
            requestId = UserSettings.getMangaMessageId(this);
            adapter.setFooterType(1);
            adapter.setItemClickListener(mangaItemOpenListener);
            adapter.setDeleteListener(mangaItemDeleteListener);
            adapter.setActionListener(markAllReadListener);
        } else {
            adapter.setTitleRes(R.string.message_system_empty);
            adapter.setDeleteListener(systemItemClickListener);
            adapter.setItemClickListener(systemItemOpenListener);
        }
    }

    /**
     * Only the manga list gets the clear menu; true is returned for both types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (messageType == 3) {
            getMenuInflater().inflate(R.menu.message_clear, menu);
        }
        return true;
    }

    /**
     * releaseHelper runs for either message type, while initHelper runs only for type 3.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelper();
    }

    /**
     * Always dismisses the loading dialog; a null result sets footer type 3, empty data clears the
     * store and the list, and otherwise the data and its description are saved to the store and
     * shown as unread items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessageEvent(ListResult result) {
        dismissDialog(TAG_SHOW_LOADING);
        if (result != null) {
            adapter.setFooterType(0);
            if (result.data == null || result.data.length <= 0) {
                MangaMessageStore.clearMessages();
                adapter.setReadItems(null);
            } else {
                MangaMessageStore.saveMessages(this, result.description, result.data);
                ArrayList<ListResult.ArticleItem> nMessages = new ArrayList<ListResult.ArticleItem>(result.data.length);
                Collections.addAll(nMessages, result.data);
                adapter.setUnreadItems(nMessages);
            }
        } else {
            adapter.setFooterType(3);
        }
    }

    /**
     * The clear dialog opens only when the footer type is 0 and the adapter has an item at
     * position 0; in every other case the tap is consumed without effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.t == id) {
            if (adapter != null && adapter.getFooterType() == 0) {
                ListResult.ArticleItem dataItem = (ListResult.ArticleItem) adapter.getItem(0);
                if (dataItem != null) {
                    showDialog(TAG_CLEAR_MESSAGE);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every error dismisses the loading dialog, but only one carrying REQUEST_MANGA_MESSAGE sets
     * footer type 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        dismissDialog(TAG_SHOW_LOADING);
        if (RequestCodes.REQUEST_MANGA_MESSAGE == error.code) {
            adapter.setFooterType(3);
        }
    }

    /**
     * Runs on each start, so returning from an opened message reloads the list; footer type 1 is
     * set first and replaced once a manga result or error arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.setFooterType(1);
        }

        // Only type 3 goes through loadMangaMessages; every other type matches the system list
        // set up in onCreate and loads system messages.
        if (messageType == 3) {
            loadMangaMessages();
        } else {
            loadSystemMessages();
        }
    }

    /**
     * The page spm id follows the same type-3 split as the rest of the screen.
     */
    @Override
    public String getSpmId() {
        if (messageType == 3) {
            return SpmReporter.buildMainSpm("manga_message.0.0");
        }
        return SpmReporter.buildMainSpm("system_message.0.0");
    }

    /**
     * No page extras; each call returns a new empty Bundle.
     */
    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
