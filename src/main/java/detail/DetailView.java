package detail;

/**
 * The page that holds an episode list (the detail page, the player): told whether the list is
 * scrolled to its top.
 */
public interface DetailView {
    void setListAtTop(boolean atTop);
}
