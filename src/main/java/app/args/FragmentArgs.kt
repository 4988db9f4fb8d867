/*
 * Adds or removes fragments by tag with commits that tolerate saved state, and reads boolean or
 * int arguments. The readers take values from a supplied Bundle when it is non-null and otherwise
 * from the fragment's own arguments.
 */
package app.args

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentArgs {
    /**
     * The transaction is only committed when a fragment with the tag exists; otherwise nothing
     * changes.
     */
    @JvmStatic
    fun removeFragmentByTag(fm: FragmentManager, tag: String) {
        val ft = fm.beginTransaction()
        val fragment = fm.findFragmentByTag(tag)
        if (fragment != null) {
            ft.remove(fragment)
            // commitAllowingStateLoss also runs after the host's state is saved, and the removal
            // may then be lost if that state is restored.
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * A non-null bundle takes precedence even when it lacks the key, so fragment.arguments is read
     * only when bundle is null.
     */
    @JvmStatic
    fun getBooleanArgument(fragment: Fragment,
        bundle: Bundle?,
        key: String,
        defValue: Boolean
    ): Boolean {
        var result = defValue
        if (bundle != null) {
            val `object` = bundle.get(key)
            if (`object` != null) {
                if (`object` is Boolean) {
                    result = `object`
                } else if (`object` is String) {
                    try {
                        // String.toBoolean yields true only for "true" in any letter case. So
                        // "yes" returns false rather than defValue.
                        return `object`.toBoolean()
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        } else if (fragment.arguments != null) {
            val `object` = fragment.arguments?.get(key)
            if (`object` != null) {
                // In the arguments branch a String is returned at once, and only a real Boolean
                // replaces defValue.
                if (`object` is String) {
                    val str = `object`
                    return try {
                        str.toBoolean()
                    } catch (e: NumberFormatException) {
                        result
                    }
                }
                if (`object` is Boolean) result = `object`
            }
        }
        return result
    }

    /**
     * Follows the same precedence as getBooleanArgument: the bundle first, then the fragment's
     * arguments.
     */
    @JvmStatic
    fun getIntArgument(fragment: Fragment, bundle: Bundle?, key: String, defValue: Int): Int {
        var result = defValue
        if (bundle != null) {
            val `object` = bundle.get(key)
            if (`object` != null) {
                if (`object` is Int) {
                    result = `object`
                } else if (`object` is String) {
                    try {
                        // "7" returns 7. "abc" throws NumberFormatException, which is swallowed,
                        // so result stays defValue.
                        return `object`.toInt()
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        } else if (fragment.arguments != null) {
            val `object` = fragment.arguments?.get(key)
            if (`object` != null) {
                if (`object` is String) {
                    val str = `object`
                    return try {
                        str.toInt()
                    } catch (e: NumberFormatException) {
                        result
                    }
                }
                if (`object` is Int) result = `object`
            }
        }
        return result
    }

    @JvmStatic
    fun addFragmentByTag(fm: FragmentManager, fragment: Fragment, tag: String) {
        fm.beginTransaction().apply {
            // add(fragment, tag) attaches the fragment with no container view, so later lookups,
            // such as removeFragmentByTag, find it only by this tag.
            add(fragment, tag)
            commitAllowingStateLoss()
        }
    }
}
