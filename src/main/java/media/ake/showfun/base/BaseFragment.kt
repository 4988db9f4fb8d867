package media.ake.showfun.base

import androidx.fragment.app.Fragment

/**
 * The base of ShowFun's pages.
 */
open class BaseFragment : Fragment()
