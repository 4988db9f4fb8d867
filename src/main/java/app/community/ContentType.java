/*
 * Lists the three kinds of community content; ALL_TYPES holds them as Kotlin EnumEntries.
 */
package app.community;

public enum ContentType {
    TEXT,
    IMAGE,
    CARTOON_LABEL;

    private static final kotlin.enums.EnumEntries<ContentType> ALL_TYPES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
