package app.args

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.l_2

fun removeFragmentByTag(fm: FragmentManager, tag: String) {
    val ft = fm.beginTransaction()
    val fragment = fm.findFragmentByTag(tag)
    if (fragment != null) {
        ft.r(fragment)
        ft.j()
    }
}

/**
 * A non-null bundle wins and arguments are read only when bundle is null. Kotlin's toBoolean never
 * throws and is true only for "true" in any case, so "yes" or "1" gives false, not defValue.
 */
fun Fragment.getBooleanArgument(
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
                    return `object`.toBoolean()
                } catch (e: NumberFormatException) {
                }
            }
        }
    } else if (arguments != null) {
        val `object` = arguments?.get(key)
        if (`object` != null) {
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
 * Same lookup order as getBooleanArgument: an Int is used directly, a String such as "12" is
 * parsed, and an unparsable String or any other type falls back to defValue.
 */
fun Fragment.getIntArgument(bundle: Bundle?, key: String, defValue: Int): Int {
    var result = defValue
    if (bundle != null) {
        val `object` = bundle.get(key)
        if (`object` != null) {
            if (`object` is Int) {
                result = `object`
            } else if (`object` is String) {
                try {
                    return `object`.toInt()
                } catch (e: NumberFormatException) {
                }
            }
        }
    } else if (arguments != null) {
        val `object` = arguments?.get(key)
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

fun addFragmentByTag(fm: FragmentManager, fragment: l_2, tag: String) {
    fm.beginTransaction().apply {
        add(fragment, tag)
        j()
    }
}
