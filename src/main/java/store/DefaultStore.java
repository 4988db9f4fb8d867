/*
 * Forwards to DefaultStoreHolder, so every caller gets the same Store.
 */
package store;

public abstract class DefaultStore {
    public static Store getDefaultStore() {
        return DefaultStoreHolder.getDefaultStore();
    }
}
