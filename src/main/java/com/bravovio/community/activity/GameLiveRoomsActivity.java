/*
 * Hosts a GameLiveRoomsFragment for one game. A parcelable game supplies both id and title in a
 * freshly built bundle. Otherwise the activity's own arguments pass through unchanged, and the
 * title comes from a string extra.
 */
package com.bravovio.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.fragment.GameLiveRoomsFragment;
import com.bravovio.community.models.ChannelsList;

public class GameLiveRoomsActivity extends BaseCommunityActivity {

    private ChannelsList.Data game;

    private String gameTitle;

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        game = args.getParcelable("game_live_rooms_activity_key");
        gameTitle = args.getString("game_live_rooms_activity_game_title_key");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (game != null) {
            setTitleText(game.title);
            Bundle args = new Bundle();
            args.putInt("game_live_rooms_activity_game_id_key", game.gameId);
            // Uses the same title key that readArguments reads, so the fragment finds the title
            // under one key on either path.
            args.putString("game_live_rooms_activity_game_title_key", game.title);
            addFragment(new GameLiveRoomsFragment(), args);
        } else {
            setTitleText(gameTitle);
            addFragment(new GameLiveRoomsFragment(), arguments);
        }
    }
}
