package lib.comic.base.detail;

/**
 * The page that hosts a detail's comment list: it hears when the reader deleted a comment.
 */
public interface DetailService {
    void onCommentDeleted();
}
