/*
 * Plain holder for an item's id, title, type and count.
 */
package models.info;

public class ItemInfo {
    public int count;
    public int id;
    public String title;
    public int type;
}
