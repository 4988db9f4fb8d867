// Stand-in for the ad SDK's reward hook (an ad service, not rebuilt here): the web page grants its
// reward itself from QxWebView's callbackPopAdResult; nothing more is granted here.
package utils

object AdRewardHelper {
    @JvmStatic
    fun onRewarded() {}
}
