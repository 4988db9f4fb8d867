package common

import org.greenrobot.eventbus.EventBus

/**
 * Tells the home page, on the event bus, that its topics changed.
 */
class HomeTopicEvents {
    companion object {
        @JvmStatic
        fun notifyChanged() {
            EventBus.getDefault().post(HomeTopicEvents())
        }
    }
}
