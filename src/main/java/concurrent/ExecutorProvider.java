/*
 * Contract for handing out a main executor, a dispatcher and a serial executor, and for running a
 * task.
 */
package concurrent;

import dispatch.WheelPickerCallback;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
    Executor getMainExecutor();

    WheelPickerCallback getDispatcher();

    SerialExecutor getSerialExecutor();

    void executeTask(Runnable command);
}
