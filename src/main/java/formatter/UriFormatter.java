package formatter;

/**
 * Turns an opaque URI such as "manga:app/login" into the hierarchical "manga://app/login".
 */
public final class UriFormatter {
    private UriFormatter() {
    }

    public static String format(String uri) {
        int colon = uri.indexOf(':');
        if (colon < 0 || uri.startsWith("//", colon + 1)) {
            return uri;
        }
        return uri.substring(0, colon + 1) + "//" + uri.substring(colon + 1);
    }
}
