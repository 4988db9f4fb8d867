/*
 * Callback run with a task once that task has finished.
 */
package app.tasks;

public interface Continuation {
    Object then(Task2 task2);
}
