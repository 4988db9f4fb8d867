/*
 * Contract for a named, titled file store that can be cleared and queried per request for size and
 * download state.
 */
package files;

import requests.AccountRequest;

public interface FileStore {
    void clear();

    String getName();

    long getSize(AccountRequest task);

    String getTag();

    String getTitle();

    boolean isDownloaded(AccountRequest task);

    void setTitle(String title);
}
