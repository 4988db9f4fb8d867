/*
 * Saves the given FCM token to push storage before calling the push API's token registration.
 */
package app.push

import app.auth.BaseApplication
import push.PushApi
import push.store.PushStorage

object PushTokenRegistrar {

    fun registerToken(token: String) {
        PushStorage.setFcmToken(BaseApplication.getApplication(), token)
        PushApi.registerFcmToken()
    }
}
