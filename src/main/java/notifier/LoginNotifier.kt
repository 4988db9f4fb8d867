package notifier

import event.LoginSuccessEvent
import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens that show account data that a sign-in has finished in full (profile stored,
 * syncs started).
 */
object LoginNotifier {
    @JvmStatic
    fun notifyLogin() {
        EventBus.getDefault().post(LoginSuccessEvent())
    }
}
