package page

/**
 * A page whose tab was selected again while it was showing.
 */
interface Reselectable {
    fun onReselected()
}
