/*
 * Hosts a ForumVideosFragment, passing it a type read from the intent, and titles the screen with
 * the name of an optional parcelable column.
 */
package com.bravovio.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.fragment.ForumVideosFragment;
import com.bravovio.community.models.HomeBanner;

public class ForumVideosActivity extends BaseCommunityActivity {

    private int type;

    private String title;

    @Override
    protected void readArguments(Bundle args) {
        // Defaults to -1 when there is no type extra; the fragment receives the value under this
        // same key.
        type = args.getInt("forum_videos_activity_type_key", -1);
        HomeBanner.Columns columnData = args.getParcelable("homebanner_data_columns_name_key");
        if (columnData != null) {
            title = columnData.name;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(title);
        addFragment(new ForumVideosFragment(), "forum_videos_activity_type_key", type);
    }
}
