package event;

/**
 * Posted on the event bus when the reader closes the home banner's history shortcut.
 */
public final class CloseBannerEvent {
}
