package process

import android.app.Application
import android.os.Build

object ProcessNameUtils {
    /**
     * The name of this process; "" before API 28, where the platform doesn't tell it.
     */
    @JvmStatic
    fun getProcessName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else ""
}
