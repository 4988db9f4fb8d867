/*
 * A retry row model, where isStaggeredGrid makes the row span every column.
 */
package app.ui.list

data class ErrorMoreItem(val isStaggeredGrid:Boolean=false)
