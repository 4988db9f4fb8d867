/*
 * Four text sizes as enum constants, each returning its integer through getSize. They are declared
 * in the order 18, 16, 20, 14, so ordinal order doesn't follow size.
 */
package com.sysato.comic.view;

public enum TextSize {

    SIZE_18(18),
    SIZE_16(16),
    SIZE_20(20),
    SIZE_14(14);

    /**
     * A Kotlin EnumEntries list of every constant, in declaration order.
     */
    private static final kotlin.enums.EnumEntries LOOKUP = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final int size;

    TextSize(int size) {
        this.size = size;
    }

    public final int getSize() {
        return size;
    }
}
