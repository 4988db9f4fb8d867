package player

/**
 * The video player's events on the event bus: [Refresh] asks the episode's comment sheet to load its
 * comments again; [Update] tells the player that the viewer added [count] comments.
 */
class PlayerEvents {
    class Refresh

    class Update(val count: Int)
}
