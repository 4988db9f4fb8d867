/*
 * Reports progress either as a current-of-total count or as a value tagged with a type string.
 */
package app.community;

public interface ProgressListener {
    void onMessage(int progress, String type);

    void onProgress(int current, int total);
}
