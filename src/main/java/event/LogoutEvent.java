package event;

/**
 * Posted on the event bus once the signed-in account is cleared; the screens that show account
 * data reload on it.
 */
public final class LogoutEvent {
}
