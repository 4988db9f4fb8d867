/*
 * Receives the outcome of a task-info fetch: summary values, or failure.
 */
package com.bravovio.point;

public interface TaskCallback {
    void onFailure();

    void onSuccess(int points, boolean signInStatus, int tasksWaitCompleted);
}
