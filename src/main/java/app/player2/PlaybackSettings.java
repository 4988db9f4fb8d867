/*
 * Player helpers that find an episode in a video's episode list, pick its display label, and store
 * the last brightness, last volume and tips flag in Preferences under fixed keys. showTips and
 * controlByKeys are static fields shared across the app. setShowTips updates both the field and
 * the stored value, while shouldShowTips reads only the stored value.
 */
package app.player2;

import android.content.Context;

import app.data.model.VideoInfoResult;
import app.storage.Preferences;

import com.bravovio.comic.base.res.R;

public abstract class PlaybackSettings {

    /**
     * Scans the episodes in order and returns the first index whose id matches. It returns -1 for
     * a null video, a null list or no match.
     */
    public static int indexOfEpisode(VideoInfoResult.VideoInfo video, int episode_id) {
        if (video == null) {
            return -1;
        }
        VideoInfoResult.VideoInfo.Episode[] episodes = video.episodes;
        if (episodes == null) {
            return -1;
        }
        for (int i = 0; i < episodes.length; ++i) {
            if (episodes[i].id == episode_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when video is null or episodesCount is 0 or less. Otherwise it
     * returns the matching episode's title. When no episode matches, it formats the resource
     * string with episode_id + 1, so id 4 shows as 5.
     */
    public static String episodeLabel(Context context, VideoInfoResult.VideoInfo video, int episode_id) {
        if (video == null
                || video.episodesCount <= 0) {
            return "";
        }
        VideoInfoResult.VideoInfo.Episode[] episodes = video.episodes;

        if (episodes != null) {
            int index = indexOfEpisode(video, episode_id);
            if (index >= 0) {
                return episodes[index].title;

            }
        }
        return context.getString(R.string.episode_title_format, String.valueOf(episode_id + 1));
    }

    private static final String KEY_LAST_BRIGHTNESS = "last_brightness";
    private static final String KEY_LAST_VOLUME = "last_volume";
    private static final String KEY_SHOW_TIPS = "show_tips";

    /**
     * Falls back to 0.4 when nothing is stored. The volume getter falls back to 6.0 and the tips
     * getter to true.
     */
    public static float getLastBrightness(Context context) {
        return Preferences.getFloat(KEY_LAST_BRIGHTNESS, 0.4f);
    }

    public static float getLastVolume(Context context) {
        return Preferences.getFloat(KEY_LAST_VOLUME, 6.0f);
    }

    public static boolean shouldShowTips(Context context) {
        return Preferences.getBoolean(KEY_SHOW_TIPS, true);
    }

    public static void setLastBrightness(Context context, float value) {
        Preferences.putFloat(KEY_LAST_BRIGHTNESS, value);
    }

    public static void setLastVolume(Context context, float value) {
        Preferences.putFloat(KEY_LAST_VOLUME, value);
    }

    /**
     * Starts false whatever is stored, and changes only through setShowTips.
     */
    public static boolean showTips;
    /** Whether the device's keys drive the full-screen player (seek and volume); set by the player's settings. */
    public static boolean controlByKeys;
    public static void setShowTips(Context context, boolean show) {
        showTips = show;
        Preferences.putBoolean(KEY_SHOW_TIPS, show);
    }
}
