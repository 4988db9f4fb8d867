/*
 * Treats a null list and an empty list alike as empty.
 */
package ui.util;

import java.util.List;

public abstract class ListUtils {
    public static boolean isNullOrEmpty(List list) {
        return (list == null) || (list.isEmpty());
    }
}
