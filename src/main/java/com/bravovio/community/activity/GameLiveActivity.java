/*
 * Hosts a GameLiveFragment with no arguments and titles the screen from an optional parcelable
 * column.
 */
package com.bravovio.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.fragment.GameLiveFragment;
import com.bravovio.community.models.HomeBanner;

public class GameLiveActivity extends BaseCommunityActivity {

    private String title;

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        HomeBanner.Columns columnData = args.getParcelable("homebanner_data_columns_name_key");
        if (columnData != null) {
            // Reads the column's title field, where ForumVideosActivity reads name; with no
            // column, the title stays null.
            title = columnData.title;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(title);
        addFragment(new GameLiveFragment());
    }
}
