package media.ake.showfun.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The base of ShowFun's pages.
 */
open class BaseFragment : Fragment() {
    /** The link this page was opened with (kept in its arguments). */
    fun getAction(): String? = arguments?.getString(KEY_ACTION)

    fun setAction(action: String?) {
        arguments = (arguments ?: Bundle()).apply { putString(KEY_ACTION, action) }
    }

    private companion object {
        const val KEY_ACTION = "base_fragment_action"
    }
}
