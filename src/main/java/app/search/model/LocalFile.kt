/*
 * Immutable record of an imported file: its md5, display fields, size, import time, path and
 * source.
 */
package app.search.model

data class LocalFile (
    val md5: String,
    val cover: String?,
    val fileName: String?,
    val episodeCount: Int,
    val type: String,
    val fileSize: Long,
    val importTime: Long,
    val path: String,
    val originalSource: String?,
)
