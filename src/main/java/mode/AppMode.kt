package mode

/**
 * Which edition of the app runs. This build is the full app, not the lite edition that hides the
 * gender switch and the rank entry and opens the home tab on its first category.
 */
object AppMode {
    @JvmStatic
    fun isLiteMode(): Boolean = false
}
