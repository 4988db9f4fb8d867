/*
 * An Executor that also reports, through isExecuting, whether it is currently executing.
 */
package concurrent;

import java.util.concurrent.Executor;

public interface SerialExecutor extends Executor {
    boolean isExecuting();
}
