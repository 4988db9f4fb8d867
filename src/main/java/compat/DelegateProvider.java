/*
 * Supplies a DelegateBase instance to the code that needs one.
 */
package compat;

import db.sqlite.DelegateBase;

public interface DelegateProvider {
    DelegateBase getDelegate();
}
