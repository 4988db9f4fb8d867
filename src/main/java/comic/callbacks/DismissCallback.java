package comic.callbacks;

/**
 * Reports that the dialog with the given fragment tag was closed.
 */
public interface DismissCallback {
    void onDismiss(String tag);
}
