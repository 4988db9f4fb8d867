package lib.comic.base.detail;

/**
 * What the detail page asks of its comment list: reload it, or apply a delete or like made on
 * another screen to the row at that position.
 */
public interface CommentActionListener {
    void refreshComments(boolean clearAll);

    void deleteComment(int position);

    void upvoteComment(int position);
}
