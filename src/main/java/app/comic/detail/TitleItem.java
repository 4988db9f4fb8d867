/*
 * Item carrying the text a footer row shows; null or empty text gets a default label.
 */
package app.comic.detail;

public class TitleItem extends SortableItem {
    public String text;

    public TitleItem(String text) {
        this.text = text;
    }

}
