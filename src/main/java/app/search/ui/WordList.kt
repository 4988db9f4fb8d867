/*
 * Holds the words that WordAdapter renders as clickable tags, in order.
 */
package app.search.ui

class WordList(val words: List<String>)
