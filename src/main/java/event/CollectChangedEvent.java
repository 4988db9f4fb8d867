package event;

/**
 * Posted on the event bus when a work was added to or removed from the favorites; the pages that
 * show its favorite state bind it again.
 */
public final class CollectChangedEvent {
}
