/*
 * Holds one folder's key, name, type, timestamps and integer new-flags as an immutable value.
 */
package app.folder

data class Folder(
        val key: String,
        val name: String,
        val type: Int,
        val updatedAt: Long,
        val recentDate: Long,
        val isNew: Int,
        val isShowNew: Int,
        val operateTime: Long
)
