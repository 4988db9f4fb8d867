/*
 * Holds one private static domain and formats it into the tracking upload URL under a pay
 * subdomain.
 */
package app.config;

public abstract class ApiDomain {
    private static String domain = "service.example";

    static String getDomain() {
        return domain;
    }

    public abstract static class TrackingApi {
        public static String getTrackingUrl() {
            return String.format("https://pay.%s/api/track/upload", ApiDomain.getDomain());
        }
    }
}
