/*
 * Declares one method, keys, which returns a raw Set.
 */
package serialization2;

import java.util.Set;

public interface KeySetProvider {
    public Set keys();
}
