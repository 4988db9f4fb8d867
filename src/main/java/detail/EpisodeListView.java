package detail;

/**
 * An episode list of the detail page (buttons, posters or titles), as its host page drives it.
 */
public interface EpisodeListView {
    void setListener(DetailView listener);

    void refresh();

    /** 0 lists the first episode first, 1 the last. */
    void onOrderChanged(int orderType);

    void scrollToCurrentEpisode();

    void scrollToTop();
}
