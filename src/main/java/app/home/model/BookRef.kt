package app.home.model

/**
 * One favorite entry of the cloud favorites list ("sid:sidtype:time"): the title's id, its type
 * (1 comic, 2 novel, 3 book, 4 audio book) and the time it was favorited, in seconds.
 */
data class BookRef(
    val id: Int,
    val type: Int,
    val time: Long
)
