/*
 * Parsed result holding the cover path, source, files path, entry count and table-of-contents
 * entries.
 */
package app.sydaza

internal data class SydaZaData(
    val coverPath: String?,
    val tocCount: Int,
    val originalSource: String?,
    val filesPath: String,
    val tocList: List<SydaZaTocData>,
)
