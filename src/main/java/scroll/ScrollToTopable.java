package scroll;

/**
 * A page whose list goes back to its top when its tab is tapped again.
 */
public interface ScrollToTopable {
    void scrollToTop();
}
