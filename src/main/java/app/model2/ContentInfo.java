package app.model2;

/**
 * Read-only view of one content entry: numeric id, title and numeric type.
 */
public interface ContentInfo {
    int getId();

    /**
     * Title of the content
     */
    String getTitle();

    /**
     * The content type.
     */
    int getType();
}
