/*
 * Wraps a raw list of items in one object, with no other state.
 */
package app.home2;

import java.util.List;

public class ItemListHolder {
    List items;

    public ItemListHolder(List items) {
        this.items = items;
    }
}
