package coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStartersKt {
    /**
     * Delivers the failure to the continuation, then rethrows it unchecked so the caller's stack
     * still unwinds with it.
     */
    private static final void resumeWithException(Continuation continuation, Throwable error) {
        continuation.resumeWith(ResultKt.createFailure(error));
        throw sneakyThrow(error);
    }

    /**
     * Resumes the given continuation with Unit through its interceptor. Any throwable from
     * dispatch goes to completion and is rethrown.
     */
    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, (Function1) null);
        } catch (Throwable error) {
            resumeWithException(completion, error);
        }
    }

    /**
     * Builds the coroutine from block and receiver, intercepts it, and starts it cancellably
     * with onCancellation passed through. A throw reaches completion and is then rethrown.
     */
    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable error) {
            resumeWithException(completion, error);
        }
    }

    /**
     * Default-argument bridge: bit 4 in mask means onCancellation was omitted, so it becomes null.
     */
    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
