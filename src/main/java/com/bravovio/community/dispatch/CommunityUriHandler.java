/*
 * Turns URIs routed by ActionRouter into community screens. handle picks a branch by scheme,
 * requires a non-empty host, and passes the path split on "/" to a per-scheme method that switches
 * on the host. Because the path starts with "/", fragments[0] is empty and the data begins at
 * fragments[1]. A branch reports true only for a recognized host, and handle returns that value; a
 * null URI, an empty scheme or an unknown scheme or host yield false. Numeric segments go through
 * parseIntOrDefault, so malformed numbers become defaults instead of exceptions.
 */
package com.bravovio.community.dispatch;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravovio.action.ActionListener;
import com.bravovio.action.AsyncTaskExecutor;
import com.bravovio.action.UriHandler;
import com.bravovio.community.navigation.CommunityNavigator;

public class CommunityUriHandler implements UriHandler {
    public static Boolean enabled = false;
    /**
     * One listener shared by every VideoInfoTask started here; it shows and hides the loading
     * dialog.
     */
    public static final LoadingDialogHandler loadingHandler = new LoadingDialogHandler();

    @Override
    public boolean handle(Context context, Uri uri, ActionListener callback, Bundle args) {
        if (null == uri) return false;
        boolean handled = false;

        String scheme = uri.getScheme();
        String uriText = uri.toString();

        if (TextUtils.isEmpty(scheme)) return false;
        switch (scheme) {
            case "truecolor-kankan": {
                String host = uri.getHost();
                String path = uri.getPath();
                // getPath may return null; using an empty string keeps split from failing and
                // yields a one-element array, so type ends up empty.
                if (path == null) path = "";
                String[] fragments = path.split("/");
                if (TextUtils.isEmpty(host)) break;

                handled = handleKankan(context, callback, uri, uriText, host, path, fragments, args);
            }
            break;

            case "zhanqi-live": {
                String host = uri.getHost();
                String path = uri.getPath();
                if (path == null) path = "";
                String[] fragments = path.split("/");
                if (TextUtils.isEmpty(host)) break;

                handled = handleLive(context, callback, uri, uriText, host, path, fragments, args);
            }
            break;
        }
        return handled;
    }

    private boolean handleLive(Context context, ActionListener callback, Uri uri, String uriText, String host, String path, String[] fragments, Bundle args) {
        boolean handled = true;
        switch (host) {
            // LiveGameDetail
            case "detail": {
                // Both the channel and the room segment are required; a shorter path is reported
                // as unhandled.
                if (fragments.length < 3) {
                    handled = false;
                    break;
                }
                int channelId = parseIntSafe(fragments[1]);
                int liveRoomId = parseIntSafe(fragments[2]);
                Bundle extras = new Bundle();
                extras.putInt("channel_id", channelId);
                extras.putInt("room_id", liveRoomId);
                AsyncTaskExecutor.executeTask(new VideoInfoTask(context, loadingHandler), extras);
            }
            break;

            // LiveGame
            case "list": {
                if (fragments.length < 3) {
                    handled = false;
                    break;
                }
                int channelId = parseIntSafe(fragments[1]);
                String channelName = fragments[2];
                CommunityNavigator.openVideoList(context, channelName, channelId);
            }
            break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    public static int parseIntSafe(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty, non-numeric or
     * out-of-int-range text, so each of these returns defaultValue. "42" returns 42, while "abc"
     * returns the default.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        int v = defaultValue;
        try {
            v = Integer.parseInt(str);
        } catch (NumberFormatException ignored) {
        }
        return v;
    }

    private boolean handleKankan(Context context, ActionListener callback, Uri uri, String uriText, String host, String path, String[] fragments, Bundle args) {
        String type = "";
        if (fragments.length > 1)
            type = fragments[1];

        boolean handled = true;
        switch (host) {
            case "acg":
                if ("animation".equals(type)) CommunityNavigator.openTab(context, 1, args);
                break;

            case "korean":
                if ("live".equals(type)) CommunityNavigator.openKoreaLive(context);
                else if ("tv".equals(type)) CommunityNavigator.openTab(context, 2, args);
                else if ("variety".equals(type)) CommunityNavigator.openTab(context, 3, args);
                break;

            case "game":
                if ("live".equals(type))
                    CommunityNavigator.openGameLive(context, args);
                else if ("games".equals(type))
                    CommunityNavigator.openTab(context, 4, args);
                break;

            case "moreposts":
                {
                    int postId = parseIntOrDefault(type, -1);
                    CommunityNavigator.openMorePosts(context, postId);
                }
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }
}
