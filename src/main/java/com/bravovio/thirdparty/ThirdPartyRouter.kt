/*
 * Forwards social login calls to SocialLoginProvider services looked up through RouterFacade.
 * logout and onActivityResult fan out to every registered provider. login and share pick one
 * provider by name. When no provider is found for that name, the callback gets error -1.
 */
package com.bravovio.thirdparty

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.context.AppContext
import app.router.RouterFacade
import callback.ResultCallback

object ThirdPartyRouter {
  @JvmStatic
  fun logout(context: Context?) {
    // The !! throws if the lookup returns null instead of a list.
    RouterFacade.getServices(SocialLoginProvider::class.java, context)!!.forEach {
      it.logout(context)
    }
  }

  @JvmStatic
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Uses the application context, so it needs no caller context.
    RouterFacade.getServices(SocialLoginProvider::class.java, AppContext.getApplication())!!.forEach {
      it.onActivityResult(requestCode, resultCode, data)
    }
  }

  @JvmStatic
  fun login(serviceRouter: String, activity: Activity?, callback: ResultCallback?) {
    // The elvis branch runs only when no provider matches serviceRouter, because login returns
    // Unit. An activity of null passes a null context to the lookup.
    RouterFacade.getService(SocialLoginProvider::class.java, serviceRouter, activity?.applicationContext)
      ?.login(activity, callback)
      ?: callback?.onError(-1, "$serviceRouter login error")
  }

  @JvmStatic
  fun share(serviceRouter: String, activity: Activity?, shareBundle: ShareBundle?, callback: ResultCallback?) {
    RouterFacade.getService(SocialLoginProvider::class.java, serviceRouter, activity?.applicationContext)
      ?.share(activity, shareBundle, callback)
      ?: callback?.onError(-1, "$serviceRouter share error")
  }
}
