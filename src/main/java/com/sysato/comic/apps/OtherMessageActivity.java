/*
 * Shows one paged list of messages picked by the "message_type" extra, whose values 0, 1 and 2
 * index the income/expense, trend and like titles. refreshMessages loads the first page and
 * loadMoreMessages each later page, both through MessageRequests with the shared helper. Results
 * and errors come back as main-thread events that either fill the adapter or set its footer state.
 * The footer type also works as a busy flag: the scroll listener asks for more only while it is 0
 * and the adapter reports more items. For types 1 and 2, the first item's id is saved to
 * UserSettings when a page arrives and again when the activity stops.
 */
package com.sysato.comic.apps;

import org.greenrobot.eventbus.Subscribe;

import app.activity.BaseToolbarActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.message.R;
import com.sysato.comic.models.OtherMessageResult;
import com.bravovio.web.ListResult;
import com.bravovio.web.ServiceError;

import adapter.MessageListAdapter;

import api.RequestCodes;
import api.messages.MessageRequests;
import app.api.AppRouter;
import app.navigation.CommentRouter;

import app.comic.util2.SpmReporter;
import app.settings.UserSettings;

import extras.PageSource;

import com.sysato.comic.page.lifecycle.PageObserver;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class OtherMessageActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Title resources indexed directly by messageType, so their order must match types 0, 1 and 2.
     */
    private static final int[] messageTitles = {R.string.message_income_expense,  R.string.message_trend,  R.string.message_like};

    private RecyclerView recyclerView;
    private MessageListAdapter adapter;

    private int messageType;

    /**
     * Set as the adapter's item click listener. If items are already held, the failure was on a
     * later page, so that page is asked for again; otherwise the first page is reloaded.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adapter.getItems() != null) {
                loadMoreMessages();
            } else {
                refreshMessages();
            }
        }
    };

    /**
     * Each row carries its position as an Integer tag. A row with a clickUrl opens through
     * AppRouter and is reported under the reply spm for type 1, or the like spm for other types.
     * Without a URL, a positive commentId whose item is normal opens the comment detail; any other
     * row shows the unavailable toast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (adapter == null) {
                return;
            }
            if (tag == null || !(tag instanceof Integer)) {
                return;
            } else {
                int pos = ((Integer) tag).intValue();
                OtherMessageResult.MessageItem messageItem = adapter.getItem(pos);

                if (messageItem != null) {
                    if (!TextUtils.isEmpty(messageItem.clickUrl)) {
                        if (messageType == 1) {
                            SpmReporter.reportClick("trend_reply.reply.item", null);
                            AppRouter.openUrl(getApplicationContext(), messageItem.clickUrl, SpmReporter.buildMainSpm("trend_reply.reply.item"));
                        } else {
                            SpmReporter.reportClick("trend_like.like.item", null);
                            AppRouter.openUrl(getApplicationContext(), messageItem.clickUrl, SpmReporter.buildMainSpm("trend_like.like.item"));
                        }
                    } else if (messageItem.commentId > 0 && messageItem.isCommentNormal()) {
                        CommentRouter.openEpisodeCommentDetail(OtherMessageActivity.this, messageItem.commentId);
                    } else {
                        ToastUtils.showShort(getString(R.string.message_comment_unavailable));
                    }
                }
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Counts only rows that are fully visible, so a partly shown last row does not yet
            // reach the end; with 20 items the check passes once position 19 is fully shown.
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            // Load the next page once the list is idle at its end and more items are available.
            if ((lastVisibleItemPosition + 1) >= recyclerView.getAdapter().getItemCount()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getFooterType() == 0
                        && adapter.isHasMore()) {
                    loadMoreMessages();
                }
            }
        }
    };

    /**
     * Setting footer type 2 first makes it non-zero, which stops the scroll listener from firing a
     * second request while this one is pending. Types 1 and 2 use the typed call, and any other
     * type uses the general one.
     */
    private void loadMoreMessages() {
        adapter.setFooterType(2);
        switch (messageType) {
            case 1: {
                MessageRequests.loadMoreMessagesByType(helper, 1, 0);
            }
            break;
            case 2: {
                MessageRequests.loadMoreMessagesByType(helper, 2, 0);
            }
            break;
            default: {
                MessageRequests.loadMoreMessages(helper);
            }
            break;
        }
    }

    /**
     * Resets the footer to type 1 and sets the empty-list text and the failure label for the
     * current type before asking for the first page.
     */
    private void refreshMessages() {
        adapter.setFooterType(1);

        switch (messageType) {
            case 1: {
                adapter.setEmptyText(R.string.message_trend_empty);
                adapter.setItemLabel(R.string.message_load_failed);
                MessageRequests.refreshMessagesByType(helper, 1, 0);
            }
            break;
            case 2: {
                adapter.setEmptyText(R.string.message_like_empty);
                adapter.setItemLabel(R.string.message_load_failed);
                MessageRequests.refreshMessagesByType(helper, 2, 0);
            }
            break;
            default: {
                adapter.setEmptyText(R.string.message_income_expense_empty);
                adapter.setItemLabel(R.string.message_load_failed);
                MessageRequests.refreshMessages(helper);
            }
            break;
        }
    }

    /**
     * Stores the item's id under the trend key for type 1 or the praise key for type 2; type 0
     * stores nothing.
     */
    private void openMessage(OtherMessageResult.MessageItem messageItem) {
        switch (messageType) {
            case 1: {
                UserSettings.setTrendMessageId(getApplicationContext(), messageItem.id);
            }
            break;
            case 2: {
                UserSettings.setPraiseMessageId(getApplicationContext(), messageItem.id);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHelper runs first because refreshMessages below passes helper to MessageRequests.
        initHelper();

        int titleRes = R.string.message_income_expense;
        messageType = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, messageType stays 0; with one, the extra is used directly as an
            // index into messageTitles.
            messageType = intent.getIntExtra("message_type", 0);
            titleRes = messageTitles[messageType];
        }

        setTitleRes(titleRes);
        setContentView(R.layout.message_other_list);

        recyclerView = (RecyclerView) findViewById(R.id.u);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new MessageListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(retryClickListener);
        adapter.setRowClickListener(itemClickListener);

        // The first page is requested only after the adapter and its listeners are in place, since
        // refreshMessages changes adapter state.
        refreshMessages();

        // Type 1 uses page code "41"; types 0 and 2 share "42".
        if (messageType != 1) {
            getLifecycle().addObserver(new PageObserver(this, "42"));
        } else {
            getLifecycle().addObserver(new PageObserver(this, "41"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the current first item again on stop, so the stored id matches the list as it
        // stands when the user leaves.
        ArrayList dataList = (ArrayList) adapter.getItems();
        if (dataList != null && dataList.size() > 0) {
            openMessage((OtherMessageResult.MessageItem) dataList.get(0));
        }
    }

    /**
     * Replaces the adapter's items with the received page and its flagged value, then saves the
     * first item's id when the page is not empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessageEvent(ListResult listResult) {
        if (listResult != null) {
            adapter.setItems(listResult.items, listResult.flagged);
            if (listResult.items.size() > 0) {
                Object firstItem = listResult.items.get(0);
                if (firstItem != null) {
                    openMessage((OtherMessageResult.MessageItem) firstItem);
                }
            }
        }
    }

    /**
     * Only errors from the list and load-more requests change the footer: type 5 when items are
     * already shown, type 4 when nothing has loaded. Errors with other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError serviceError) {
        if (serviceError != null) {
            if (RequestCodes.MESSAGE_LIST == serviceError.code || RequestCodes.MESSAGE_LIST_MORE == serviceError.code) {
                if (adapter.getItems() != null) {
                    adapter.setFooterType(5);
                } else {
                    adapter.setFooterType(4);
                }
            }
        }
    }

    @Override
    public String getSpmId() {
        // Type 1 reports as trend_reply; types 0 and 2 both report as trend_like.
        if (messageType == 1) {
            return SpmReporter.buildMainSpm("trend_reply.0.0");
        }
        return SpmReporter.buildMainSpm("trend_like.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
