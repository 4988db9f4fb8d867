package event;

/**
 * Posted on the event bus once a sign-in succeeds; the screens that show account data reload on it.
 */
public final class LoginSuccessEvent {
}
