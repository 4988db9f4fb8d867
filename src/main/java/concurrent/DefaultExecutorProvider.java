/*
 * Supplies three executors to callers: a main-thread executor that posts each task to a Handler on
 * the main looper, a SerialExecutorImpl wrapping the executor given to the constructor, and a
 * dispatcher built from that serial executor. executeTask passes this provider to
 * ExecutorProviderDefaults.
 */
package concurrent;

import dispatch.DispatcherFactory;
import dispatch.WheelPickerCallback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import executor.SerialExecutorImpl;

public class DefaultExecutorProvider implements ExecutorProvider {

    // 把任务投递到主线程执行
    private class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // Posted tasks run later on the main thread, in the order they were posted.
            mainHandler.post(command);
        }
    }

    public DefaultExecutorProvider(Executor executorService) {
        serialExecutor = new SerialExecutorImpl(executorService);
        // Runs after serialExecutor is assigned, because the factory is handed that executor.
        dispatcher = DispatcherFactory.create(serialExecutor);
    }

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainExecutor = new MainThreadExecutor();

    private final SerialExecutorImpl serialExecutor;
    private final WheelPickerCallback dispatcher;

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public WheelPickerCallback getDispatcher() {
        return dispatcher;
    }

    @Override
    public void executeTask(Runnable command) {
        ExecutorProviderDefaults.executeTask(this, command);
    }

    @Override
    public SerialExecutorImpl getSerialExecutor() {
        return serialExecutor;
    }
}
