/*
 * Shows a paged list of purchase records. Requests go out through requestCallback, attached in
 * onCreate and detached in onDestroy, and their answers come back as EventBus events on the main
 * thread. The adapter holds the load state: each load sets it to 1, a missing list or a
 * purchase-record error sets 3, and scrolling to the end asks for the next page only when the
 * adapter has more and its state is 0.
 */
package com.sysato.comic.apps;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.adapters.RecordAdapter;
import com.sysato.comic.constants.ErrorCode2;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.logics.api.ApiRequests;
import com.bravovio.web.ListResult;
import com.bravovio.web.ServiceError;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易记录
 *
 */
public class RecordActivity extends TitleBarActivity {

    private ListView recordListView;

    private RecordAdapter recordAdapter;

    /** Hands the requests' answers to this page's @Subscribe methods. */
    private final ResponseCallback requestCallback = new ResponseCallback();

    /**
     * Items and the flagged value go to setData together; a result without items sets state 3, and
     * a null result is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRecordEvent(ListResult result) {
        if (null != result) {
            if (null != result.items) {
                recordAdapter.setData(result.items, result.flagged);
            } else {
                recordAdapter.setLoadState(3);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // Only errors for the purchase-record request change the state; errors with other codes
        // are ignored.
        if (ErrorCode2.REQUEST_PURCHASE_RECORD == error.code) {
            recordAdapter.setLoadState(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.my_wallet_buy_record_text);
        setContentView(R.layout.activity_cost_recharge_view);
        initListView();
        // Attached before initAdapter, because initAdapter sends the first request and its answer
        // needs a subscriber.
        requestCallback.attach(this);
        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestCallback.detach(this);
    }

    public void initListView() {
        recordListView = (ListView) findViewById(R.id.recharge_list_view);
    }

    private void initAdapter() {
        recordAdapter = new RecordAdapter(this, R.string.recharge_record_none);
        recordAdapter.setRetryListener(retryListener);

        // Screen size and density are handed to the adapter before it is attached to the list.
        DisplayMetrics metrics = AppHelper.getDisplayMetrics(this);

        recordAdapter.setScreenHeight(metrics.heightPixels);
        recordAdapter.setScreenWidth(metrics.widthPixels);
        recordAdapter.setDensity(AppHelper.getDensity(this));

        recordListView.setAdapter(recordAdapter);

        recordListView.setOnScrollListener(scrollListener);

        loadFirstPage();
    }

    private void loadFirstPage() {
        recordAdapter.setLoadState(1);
        ApiRequests.requestPurchaseRecords(requestCallback);
    }

    private void loadNextPage() {
        recordAdapter.setLoadState(1);
        ApiRequests.requestMorePurchaseRecords(requestCallback);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible; for example, first 10 plus 8 visible against 18
            // total loads more. An empty list (total 0) never fires, so the first page comes only
            // from loadFirstPage.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                if (0 < totalItemCount) {
                    if (recordAdapter.hasMore()) {
                        if (recordAdapter.getLoadState() == 0) {
                            loadNextPage();
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry always reloads from the first page, not the next one.
            loadFirstPage();
        }
    };

}
