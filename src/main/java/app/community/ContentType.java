package app.community;

import r8.a_2;

public enum ContentType {
    TEXT,
    IMAGE,
    CARTOON_LABEL;

    /**
     * values() gives declaration order, so reordering constants changes what ALL_TYPES is built
     * from.
     */
    private static final a_2 ALL_TYPES = r8.b_2.a(values());
}
