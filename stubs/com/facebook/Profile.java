// Stand-in for the Facebook SDK's profile of the signed-in user (set with setCurrentProfile).
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Kept only in memory here; the SDK also caches and broadcasts it.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
