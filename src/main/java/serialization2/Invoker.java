/*
 * Single method taking a C8.c_2 receiver and a raw argument list, returning an Object.
 */
package serialization2;

import java.util.List;

public interface Invoker {

    public Object invoke(C8.c_2 receiver, List args);
}
