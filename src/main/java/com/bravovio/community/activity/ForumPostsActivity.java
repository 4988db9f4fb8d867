/*
 * Hosts a ForumPostsFragment for one forum channel and titles the screen with that channel's name.
 * readArguments takes the id and title from a parcelable tab, or only the id from an int extra.
 * onCreate adds the fragment with that id, sets a provisional title, and asks for the channel list
 * on a private EventBus. When the list arrives, getChannels replaces the title with the name of
 * the matching channel.
 */
package com.bravovio.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bravovio.community.R;
import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.utils.EventBusRegistry;
import com.bravovio.community.fragment.ForumPostsFragment;
import com.bravovio.community.models.GetChannelResult;
import com.bravovio.community.models.HomeBanner;
import com.bravovio.web.ListResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForumPostsActivity extends BaseCommunityActivity {

    private int channelId;
    private String title;
    /**
     * New bus per activity: it is registered in onCreate and unregistered in onDestroy, and
     * loadChannels is given this bus for its result.
     */
    private EventBus eventBus;
    private HomeBanner.Tab tab;

    @Override
    protected void readArguments(Bundle args) {
        // A tab takes precedence over the int extra; with neither, Bundle.getInt leaves channelId
        // at 0.
        tab = args.getParcelable("forum_posts_activity_key");
        if (tab != null) {
            channelId = tab.id;
            title = tab.title;
        } else {
            channelId = args.getInt("forum_posts_activity_id_key");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerEventBus(eventBus);

        addFragment(new ForumPostsFragment(), "forum_posts_activity_key", channelId);

        if (title == null) {
            setTitleText(getResources().getString(R.string.community_forum_posts_default_title));
        } else {
            setTitleText(title);
        }
        EventBusRegistry.loadChannels(eventBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getChannels(ListResult<GetChannelResult.Chanel> result) {
        for (GetChannelResult.Chanel chanel : result.items) {
            if (channelId == chanel.id) {
                setTitleText(chanel.name);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus(eventBus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the fragment in the container, so it sees results for requests
        // routed through this activity.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
