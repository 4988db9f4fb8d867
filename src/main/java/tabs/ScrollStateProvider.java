package tabs;

/**
 * A page that tells whether its list has been scrolled past the point where the header changes.
 */
public interface ScrollStateProvider {
    boolean isScrolledPastThreshold();
}
