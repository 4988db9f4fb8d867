/*
 * Positive-button handler of the open-app dialog. It dismisses the dialog, then starts either the
 * app's launch intent or a restricted intent parsed from intent_url.
 */
package com.sysato.comic.apps

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import java.net.URISyntaxException

internal class OpenAppClickListener(
    private val info: InstallAppAction.AppInfo,
    private val context: Context
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        var i: Intent? = null
        // A missing activity or a malformed intent_url is ignored, and the dialog is already
        // closed by then.
        try {
            if (TextUtils.isEmpty(info.intentUrl)) {
                // A null launch intent, meaning no launchable activity, means nothing starts.
                i = context.packageManager.getLaunchIntentForPackage(info.packageName)
                if (i != null) {
                    context.startActivity(i)
                }
            } else {
                val parsed = Intent.parseUri(info.intentUrl, 0)
                // Adding BROWSABLE and clearing component and selector leaves resolution to intent
                // filters that accept browsable intents.
                parsed.addCategory(Intent.CATEGORY_BROWSABLE)
                parsed.component = null
                parsed.selector = null
                // Clears the four URI-grant flags and keeps the rest; for example, NEW_TASK with
                // GRANT_READ becomes NEW_TASK.
                parsed.flags = parsed.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                i = parsed
                context.startActivity(i)
            }
        } catch (e: ActivityNotFoundException) {
        } catch (e: URISyntaxException) {
        }
    }
}
