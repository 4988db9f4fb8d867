package app.util

/**
 * Maps ids through a lookup table; ids the table does not hold are left out.
 */
object ListMapper {
    @JvmStatic
    fun resolveValues(keys: List<String>, table: Map<String?, String?>): List<String> = keys.mapNotNull { table[it] }
}
