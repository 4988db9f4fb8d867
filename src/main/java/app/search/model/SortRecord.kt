/*
 * Pairs an md5 with a time value; toString prints it under the Sort label.
 */
package app.search.model

data class SortRecord (
    val md5: String,
    val time: Long
) {
    override fun toString(): String = "Sort(md5=$md5, time=$time)"
}
