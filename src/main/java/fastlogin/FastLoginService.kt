package fastlogin

import androidx.fragment.app.DialogFragment
import app.dialog4.ValueListener

/**
 * The one-tap sign-in service the router binds under "service_fast_login": it makes the sign-in
 * dialog a screen shows when an action needs an account.
 */
interface FastLoginService {
    fun getFastLoginDialogFragment(valueListener: ValueListener?, type: Int): DialogFragment?
}
