/*
 * Builds kankan endpoint URLs from a static host, so after setHost every URL built later uses the
 * new host.
 */
package api;

public abstract class ApiHost {
    private static String host = "video-app.example";

    public static void setHost(String newHost) {
        host = newHost;
    }

    public static String getTrackUrl() {
        return String.format("https://kankan.%s/video_kankan_tags/v2/api/helper/track.json", host);
    }

    /**
     * idStr is inserted unescaped as a path segment: "42" gives ".../v2/api/42/mp4Script.json".
     */
    public static String getMp4ScriptUrl(String idStr) {
        return String.format("https://kankan.%s/video_kankan_tags/v2/api/%s/mp4Script.json", host, idStr);
    }
}
