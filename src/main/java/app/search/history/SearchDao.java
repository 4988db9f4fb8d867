/*
 * Declares search-history storage: insert an item, delete all items, and observe all of them as
 * LiveData.
 */
package app.search.history;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SearchDao {
    void deleteAll();

    LiveData<List<SearchHistoryItem>> getAll();

    void insert(SearchHistoryItem searchHistoryItem);
}
