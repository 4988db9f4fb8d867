/*
 * Field-less item; its sort key and priority stay at the int default of zero.
 */
package app.comic.detail;

public class LoadingItem extends SortableItem {
}
