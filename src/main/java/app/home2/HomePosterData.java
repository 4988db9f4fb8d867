/*
 * Bundles the poster section's banner item list with an optional last-read comic; bindHistory
 * hides the shortcut when the comic is null.
 */
package app.home2;

import java.util.List;

import com.sysato.comic.models.ComicDetailResult;

public class HomePosterData {
    List items;
    ComicDetailResult.ComicDetail historyItem;

    public HomePosterData(List items, ComicDetailResult.ComicDetail historyItem) {
        this.items = items;
        this.historyItem = historyItem;
    }
}
