/*
 * A message row model; a null message leaves the row's text unchanged.
 */
package app.ui.list

class MessageItem(val message: String? = null, val fullSpan: Boolean = false)
