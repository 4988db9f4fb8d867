/*
 * Holds a fixed two-row table of resource ids, with both rows sharing the same first entry, plus a
 * four-value delta array.
 */
package com.sysato.comic.config;

public class ResourceTables {
	public static final int[][] resourceTable = {
			{ ResourceIds.ROW_SHARED,
					ResourceIds.FIRST_ROW_SECOND,
					ResourceIds.FIRST_ROW_THIRD,
					ResourceIds.FIRST_ROW_FOURTH },
			{ ResourceIds.ROW_SHARED,
					ResourceIds.SECOND_ROW_SECOND,
					ResourceIds.SECOND_ROW_THIRD,
					ResourceIds.SECOND_ROW_FOURTH } };
	public static final int[] deltas = { -1, 0, 0, 1 };
}
