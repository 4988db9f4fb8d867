/*
 * A placeholder row model, where fullSpan stretches it across all staggered columns.
 */
package app.ui.list

class GridSpanItem(val fullSpan: Boolean = false)
