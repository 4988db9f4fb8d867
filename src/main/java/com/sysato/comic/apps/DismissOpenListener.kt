/*
 * Shared dialog button listener whose only action is dismissing the dialog.
 */
package com.sysato.comic.apps

import android.content.DialogInterface

internal object DismissOpenListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
