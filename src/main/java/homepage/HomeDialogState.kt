package homepage

/**
 * Whether a home dialog has been shown since the home state was last reset.
 */
object HomeDialogState {
    @JvmStatic
    var shown = false
}
