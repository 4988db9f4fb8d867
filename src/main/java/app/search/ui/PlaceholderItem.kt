package app.search.ui

/**
 * The header row that comes before the recommendations in a search list.
 */
class PlaceholderItem
