package fastlogin

import androidx.fragment.app.DialogFragment
import app.dialog4.ValueListener
import com.sysato.comic.layouts.dialog.GpFastLoginDialogFragment

/**
 * The service bound under "service_fast_login": the one-tap sign-in sheet.
 */
class FastLoginServiceImpl : FastLoginService {
    override fun getFastLoginDialogFragment(valueListener: ValueListener?, type: Int): DialogFragment? {
        return GpFastLoginDialogFragment.newInstance(valueListener, type)
    }
}
