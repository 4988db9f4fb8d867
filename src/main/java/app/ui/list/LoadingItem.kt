/*
 * A loading row model, where isStaggeredGrid makes the row span every column.
 */
package app.ui.list

data class LoadingItem(val isStaggeredGrid: Boolean = false)
