/*
 * Holds one search word together with its recorded timestamp value.
 */
package app.search.history

data class SearchHistoryItem(
        val word: String,
        val timeStamps: Long
)
