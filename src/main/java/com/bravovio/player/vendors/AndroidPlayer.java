/*
 * When the class is initialised, it registers itself in PlayerRegistry under the number 0. Each
 * later request for a player gets a new AndroidMediaPlayer.
 */
package com.bravovio.player.vendors;

import androidx.annotation.Keep;

import app.player4.AndroidMediaPlayer;
import app.player4.Player2;
import app.player4.PlayerProvider;
import app.player4.PlayerRegistry;

@Keep
public class AndroidPlayer implements PlayerProvider
{
	static {
		PlayerRegistry.registerProvider(0, new AndroidPlayer());
	}

	@Override
	public Player2 getPlayerInstance() {
		return new AndroidMediaPlayer();
	}
}
