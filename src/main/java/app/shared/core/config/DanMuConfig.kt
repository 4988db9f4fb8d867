package app.shared.core.config

/**
 * The danmu settings of the app's configuration: the longest danmu a user may send.
 */
object DanMuConfig {
    var mMaxLength: Int = 20
}
