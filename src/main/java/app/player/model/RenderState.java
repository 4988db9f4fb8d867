/*
 * Fixed set of stages a render can be in, from uninitialized through measuring and rendering to
 * error.
 */
package app.player.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RenderState {
    Uninitialized,
    Measuring,
    Measured,
    Rendering,
    Rendered,
    Error;

    private static final EnumEntries<RenderState> ENTRIES = EnumEntriesKt.enumEntries(values());
}
