package app.track.api

import media.ake.base.player.trace.EventTime

/**
 * One event of a play trace, as the player's trace uploads list them: its name and when it
 * happened.
 */
abstract class PlayEvent {
    abstract var eventName: String?
    abstract var eventTime: EventTime
}
