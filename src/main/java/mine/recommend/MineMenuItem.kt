/*
 * Holds one menu entry's type, icon resource and id, plus a count and badge that can change later.
 */
package mine.recommend

import com.sysato.comic.person.binder.PersonLocalItemType

class MineMenuItem(
    val type: PersonLocalItemType,
    val iconRes: Int,
    val id: Int,
    var count: Int = 0,
    var badge: String? = ""
)
