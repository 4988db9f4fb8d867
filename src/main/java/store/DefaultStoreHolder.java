/*
 * Builds one StoreImpl from five J_2.i() results when the class is initialized, then returns that
 * same instance on every call.
 */
package store;

import kotlin.collections.J_2;

public abstract class DefaultStoreHolder {
    private static final Store defaultStore = new StoreImpl(
            J_2.i(),
            J_2.i(),
            J_2.i(),
            J_2.i(),
            J_2.i()
    );

    public static final Store getDefaultStore() {
        return defaultStore;
    }

}
