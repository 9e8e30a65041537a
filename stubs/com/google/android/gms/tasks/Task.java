// Stand-in: Play services task. It runs its work on a background thread; completion listeners are
// called on the main thread once it is done (at once when it is done already).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Starts the work on its own thread. */
    public static <T> Task<T> call(Callable<T> work) {
        Task<T> task = new Task<>();
        Thread thread = new Thread(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        }, "firebase-task");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private void finish(TResult value, Exception error) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            result = value;
            exception = error;
            complete = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (!toCall.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnCompleteListener<TResult> listener : toCall) {
                    listener.onComplete(this);
                }
            });
        }
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Gives null in this stub before completion or after a failure, while Play services' getResult
     * throws IllegalStateException or RuntimeExecutionException.
     */
    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
