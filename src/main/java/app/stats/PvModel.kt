/*
 * Immutable value pairing an integer hash with an spmid string.
 */
package app.stats

data class PvModel(
    val hash: Int,
    val spmid: String,
)
