package mine.recommend

/**
 * The count and badge are vars so they can be updated on an existing entry.
 */
class MineMenuItem(
    val type: DanMuSendViewModel,
    val id: Int,
    val iconRes: Int,
    var count: Int = 0,
    var badge: String? = ""
)
