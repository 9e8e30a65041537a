/*
 * Callback pair through which a task hands back its result or reports that it failed.
 */
package com.elnovik.tasks;

public interface TaskListener<T> {
    void onSuccess(T result);

    void onError();
}
