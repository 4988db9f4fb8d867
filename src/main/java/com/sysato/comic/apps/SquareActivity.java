/*
 * The square tab screen: it hosts the community forum fragment, a search entry that opens
 * SearchActivity, and a notification icon with an unread badge. Each onResume registers the event
 * bus and requests the badge count through UserService, and onPause unregisters. A TidingCount
 * event updates the badge, and a RequestError hides it. A download-update broadcast refreshes the
 * download state, and activity results go to CommunityManager before the base class.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.logics.api.UserService;
import com.sysato.comic.models.UserManager;
import com.sysato.comic.models.trend.TidingCount;
import com.sysato.comic.utils.ActivityNavigator;
import com.bravovio.community.CommunityManager;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareActivity extends BroadcastActivity {

    private TextView searchView;
    private ImageView notificationIcon;
    private TextView notificationCount;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrendCountEvent(TidingCount count) {
        // The badge appears only for a successful count above 0 and is capped at 99: 150 shows
        // "99", and 0 hides it. The cap is written into the event object itself.
        if (count != null && count.isSuccess() && count.total > 0L) {
            if (count.total > 99L) {
                count.total = 99L;
            }
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(count.total));
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        // Any request error on the bus while registered hides the badge.
        notificationCount.setVisibility(View.GONE);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            // Only the download-update action refreshes the download state, after the base class
            // has handled the broadcast.
            if ("download_update_comic_broadcast".equals(action)) {
                updateDownloadState();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set, the tab chosen and the listeners attached before super.onCreate. The
        // forum fragment is attached only after the base setup has run.
        setContentView(R.layout.activity_square_view);
        setCurrentTab(2);
        searchView = (TextView) findViewById(R.id.search_edit_view);
        notificationIcon = (ImageView) findViewById(R.id.square_notification);
        notificationCount = (TextView) findViewById(R.id.square_notification_count);
        // The search field never takes focus and works only as a button that opens SearchActivity.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setOnClickListener(searchClickListener);
        notificationIcon.setOnClickListener(notificationClickListener);
        super.onCreate(savedInstanceState);
        CommunityManager.attach(getSupportFragmentManager(), R.id.forum_layout, false);
    }

    @Override
    protected void onResume( ) {
        super.onResume();
        // The bus is registered before the count request, so the answer event has a subscriber.
        // The count refreshes on every resume.
        registerEventBus();
        updateDownloadState();
        loadUnreadCount();
    }

    @Override
    protected void onPause( ) {
        super.onPause();
        unregisterEventBus();
    }

    private void loadUnreadCount() {
        int uid = UserManager.getInstance().userId;
        // The request is signed for the current user id through AppHelper.getSign.
        String sign = AppHelper.getSign(this, uid);
        UserService.fetchTrendCount(uid, sign, eventBus);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityNavigator.open(SquareActivity.this, SearchActivity.class);
        }
    };

    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppHelper.openMessages(getApplicationContext());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CommunityManager sees every result before the base class handles it.
        CommunityManager.handleResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
