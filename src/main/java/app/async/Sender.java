/*
 * Contract for running a two-argument block with a Selector, or a one-argument block with a
 * Payload.
 */
package app.async;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface Sender {
    void dispatch(Selector selector, Function2 block);

    void submit(Payload payload, Function1 block);
}
