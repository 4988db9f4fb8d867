package coroutine;

import kotlin.Result;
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
        Result.Companion companion = Result.Companion;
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
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, (Function1) null);
        } catch (Throwable error) {
            resumeWithException(completion, error);
        }
    }

    /**
     * Builds the coroutine from function2 and receiver, intercepts it, and starts it cancellably
     * with function1 passed through. A throw reaches continuation and is then rethrown.
     */
    public static final void startCoroutineCancellable(Function2 function2, Object receiver, Continuation continuation, Function1 function1) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, receiver, continuation));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, function1);
        } catch (Throwable error) {
            resumeWithException(continuation, error);
        }
    }

    /**
     * Default-argument bridge: bit 4 in mask means function1 was omitted, so it becomes null.
     */
    public static void startCoroutineCancellable$default(Function2 function2, Object receiver, Continuation continuation, Function1 function1, int mask, Object handler) {
        if ((mask & 4) != 0) {
            function1 = null;
        }
        startCoroutineCancellable(function2, receiver, continuation, function1);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
