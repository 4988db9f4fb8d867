// Stand-in for the reward-video ad SDK's helper (an ad service, not rebuilt here): no ad is ever
// loaded, so isLoaded answers false and show is never reached.
package reward

import androidx.lifecycle.LifecycleObserver

class RewardVideoHelper : LifecycleObserver {
    private var loaded = false

    fun load(uniqueId: String, extraData: String) {}

    fun isLoaded(): Boolean = loaded

    fun show() {}
}
