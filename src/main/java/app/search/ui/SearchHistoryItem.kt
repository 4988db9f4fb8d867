/*
 * Holds past search words that SearchHistoryAdapter renders as clickable tags.
 */
package app.search.ui

class SearchHistoryItem(
    val history: List<String>
)
