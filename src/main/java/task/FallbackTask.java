package task;

import java.util.HashSet;
import java.util.Set;

/**
 * Work that must have run before its caller goes on, such as filling a route table: schedule()
 * runs execute() on the calling thread the first time a task of this name is scheduled, and does
 * nothing later.
 */
public abstract class FallbackTask {
    private static final Set<String> done = new HashSet<>();
    private final String name;

    public FallbackTask(String name) {
        this.name = name;
    }

    protected abstract void execute();

    public void schedule() {
        synchronized (done) {
            if (done.add(name)) {
                execute();
            }
        }
    }
}
