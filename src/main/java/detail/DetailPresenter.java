package detail;

/**
 * A work's info tab as its host (the player) holds it: asked to load its "also like" works again.
 */
public interface DetailPresenter {
    void onRefreshAlsoLikes();
}
