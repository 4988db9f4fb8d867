package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import app.settings.UserSettings;
import com.sysato.comic.logics.api.ComicApi;
import app.message.SystemMessageLoader;
import com.sysato.comic.models.MangaMessageResult;
import com.sysato.comic.models.OtherMessageUnReadResult;
import app.comic.util2.MangaMessageStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息
 */
public class MessageActivity extends TitleBarActivity {
    /**
     * Every menu item layout holds its own message_notice_view, so each badge is looked up inside
     * its item view.
     */
    private TextView systemMessageBadge;
    private TextView praiseBadge;
    private TextView trendBadge;
    private TextView mangaBadge;
    private TextView mangaSubtitle;


    /**
     * 获取动态和点赞未读数目
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTendCount(OtherMessageUnReadResult otherMessage) {
        if (otherMessage == null || !"success".equals(otherMessage.status)) {
            return;
        }


        // The "type" extra matches the feed type sent with getUnreadFeedCount: 1 for trend, 2 for
        // praise. A missing type reads as 0 and is ignored.
        switch (otherMessage.params.getInt("type", 0)) {
            case 1:
                // These badges never get their count as text. They show only as the small
                // notice_point mark, and the tiny text size keeps the view at dot size.
                trendBadge.setTextSize(2);
                // Only a count of exactly 0 hides the badge.
                trendBadge.setVisibility(otherMessage.unreadCount == 0 ? View.GONE : View.VISIBLE);
                trendBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_point));
                break;
            case 2:
                praiseBadge.setTextSize(2);
                praiseBadge.setVisibility(otherMessage.unreadCount == 0 ? View.GONE : View.VISIBLE);
                praiseBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_point));
                break;
        }
    }

    /**
     * 获取漫画消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMangaMessageEvent(MangaMessageResult t) {
        if (t == null || !"success".equals(t.status)) {
            return;
        }
        // The badge hides for zero or negative counts. Its text is still set, so showing it later
        // displays the latest number.
        mangaBadge.setVisibility(t.totalCount <= 0 ? View.GONE : View.VISIBLE);
        mangaBadge.setText(String.valueOf(t.totalCount));
        mangaSubtitle.setText(t.description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.settings_message);
        setContentView(R.layout.activity_message);
        // Registered before the unread-count requests below, so their replies on eventBus are
        // received.
        registerEventBus();

        View systemMessageView = buildMenuItem(
                R.id.system_message_view, R.string.message_system_message,
                R.drawable.message_system_message, systemClickListener);
        systemMessageBadge = (TextView) systemMessageView.findViewById(R.id.message_notice_view);

        buildMenuItem(R.id.purchase_record_view,
                R.string.message_income_expense, R.drawable.message_income_expense, incomeClickListener);

        View trendView = buildMenuItem(
                R.id.trend_view,R.string.message_trend,
                R.drawable.message_trend, trendClickListener);
        trendBadge = (TextView) trendView.findViewById(R.id.message_notice_view);
        // The last-read id is the one OtherMessageActivity stores from the newest item it showed.
        // The unread count is taken relative to it.
        int trendId = UserSettings.getTrendMessageId(getApplicationContext());
        ComicApi.getUnreadFeedCount(eventBus, 1, trendId);

        View praiseView = buildMenuItem(
                R.id.praise_view, R.string.message_like,
                R.drawable.message_like, praiseClickListener);
        praiseBadge = (TextView) praiseView.findViewById(R.id.message_notice_view);
        int praiseId = UserSettings.getPraiseMessageId(getApplicationContext());
        ComicApi.getUnreadFeedCount(eventBus, 2, praiseId);

        View mangaView = buildMenuItem(
                R.id.manga_message_view, R.string.message_manga,
                R.drawable.manga_message_icon, mangaClickListener);
        mangaBadge = (TextView) mangaView.findViewById(R.id.message_notice_view);
        mangaSubtitle = (TextView) mangaView.findViewById(R.id.message_secondary_view);

        // Filled from the local store here and again in onResume. A MangaMessageResult event
        // overwrites both views.
        updateMangaMessage();
    }

    /**
     * The item layout must contain message_icon_view and message_title_view. The item is returned
     * so the caller can find its badge and subtitle.
     */
    private View buildMenuItem(int id, int titleResId, int iconResId, View.OnClickListener clickListener) {
        View itemView = findViewById(id);
        ImageView icon = (ImageView) itemView.findViewById(R.id.message_icon_view);
        icon.setImageResource(iconResId);
        TextView title = (TextView) itemView.findViewById(R.id.message_title_view);
        title.setText(titleResId);
        itemView.setOnClickListener(clickListener);
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so events up to that point still reach the views.
        unregisterEventBus();
    }

    /**
     * 系统消息点击事件
     */
    private View.OnClickListener systemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SystemMessageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     *  消费记录点击事件
     */
    private View.OnClickListener incomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), OtherMessageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     * 动态消息点击事件
     */
    private View.OnClickListener trendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The badge is hidden right away. Opening the list stores the newest trend id as read,
            // so the next count starts from there.
            trendBadge.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),OtherMessageActivity.class);
            intent.putExtra("message_type", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     * 点赞消息点击事件
     */
    private View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            praiseBadge.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), OtherMessageActivity.class);
            intent.putExtra("message_type", 2);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);
        }
    };

    /**
     * 漫画消息点击事件
     */
    private View.OnClickListener mangaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mangaBadge.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SystemMessageActivity.class);
            intent.putExtra("message_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The system unread count is reloaded on every return, since the system message screen can
        // change it.
        loadSystemUnreadCount();
        updateMangaMessage();
    }

    /**
     * 加载系统消息未读数
     */
    private void loadSystemUnreadCount() {
        SystemMessageLoader.loadMessages(this, 1200, null, unreadCountListener);
    }

    /**
     * 未读消息回调
     */
    private SystemMessageLoader.MessageCallback unreadCountListener = new SystemMessageLoader.MessageCallback() {
        @Override
        public void onLoaded(Object o) {
            // The loader result must be an Integer; the cast unboxes it.
            int count = (int) o;
            if(count > 0) {
                systemMessageBadge.setVisibility(View.VISIBLE);
                systemMessageBadge.setText(String.valueOf(count));
            } else {
                systemMessageBadge.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 刷新漫画消息
     */
    private void updateMangaMessage() {
        int num = MangaMessageStore.countNewMessages();
        // Same rule as the event handler: zero or fewer hides the badge, and the text is set
        // either way.
        mangaBadge.setVisibility(num <= 0 ? View.GONE : View.VISIBLE);
        mangaBadge.setText(String.valueOf(num));
        mangaSubtitle.setText(MangaMessageStore.getDescription());
    }
}
