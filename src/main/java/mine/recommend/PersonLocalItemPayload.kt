/*
 * Partial-update payload naming a menu entry, with its count and text.
 */
package mine.recommend

import com.sysato.comic.person.binder.PersonLocalItemType

internal class PersonLocalItemPayload(
    val type: PersonLocalItemType,
    val value: Int = 0,
    val text: String? = ""
)
