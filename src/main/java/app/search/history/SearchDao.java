package app.search.history;

import androidx.lifecycle.LiveData;

/**
 * Stores search history; getAll is observable, and the writes return nothing.
 */
public interface SearchDao {
    void deleteAll();

    LiveData getAll();

    void insert(SearchHistoryItem searchHistoryItem);
}
