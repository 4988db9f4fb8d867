package extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The manager of the fragment's own children, or null once it is no longer attached. */
fun Fragment.findFragmentManager(): FragmentManager? = if (isAdded) childFragmentManager else null
