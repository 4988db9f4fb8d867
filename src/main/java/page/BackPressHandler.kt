package page

/**
 * A hosted fragment that may consume the back press: true keeps its activity open.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
