package videoevent

/**
 * Events of the swipe video player.
 */
object VideoEvents {
    /** The play list starts again from the video on screen. */
    class RefreshEvent

    /** Comments were added to (or taken from) the episode on screen. */
    class CommentCountEvent(val count: Int)
}
