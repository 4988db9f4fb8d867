package com.bravovio.emojikeyboard.data.image;

import java.util.Locale;

/**
 * The kind of an image source string, told by its scheme ("file://", "assets://", "drawable://", "content://",
 * "http://", "https://"); any other string is UNKNOWN.
 */
public enum SourceType {
    HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

    private final String prefix;

    SourceType(String scheme) {
        this.prefix = scheme + "://";
    }

    public static SourceType parse(String source) {
        if (source != null) {
            for (SourceType type : values()) {
                if (type != UNKNOWN && source.toLowerCase(Locale.US).startsWith(type.prefix)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /** The source without this kind's scheme (a path, an asset name or a drawable name). */
    public String resolve(String source) {
        return source.substring(prefix.length());
    }
}
