package app.reader.export;

/**
 * Charset names by the index EncodingDetector.detect returns.
 */
public final class CharsetNames {
    public static final String[] NAMES = {"UTF-8", "GBK", "UTF-16LE", "UTF-16BE"};

    private CharsetNames() {
    }
}
