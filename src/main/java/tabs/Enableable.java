package tabs;

/**
 * A dock page that tells whether it is on and whether its page shows are tracked.
 */
public interface Enableable {
    boolean enable();

    boolean shouldTrackPage();
}
