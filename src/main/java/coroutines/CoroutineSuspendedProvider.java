/*
 * Supplies the COROUTINE_SUSPENDED marker through a static accessor.
 */
package coroutines;

class CoroutineSuspendedProvider extends CoroutineSupport {
    public CoroutineSuspendedProvider() {}

    public static Object coroutineSuspended() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }
}
