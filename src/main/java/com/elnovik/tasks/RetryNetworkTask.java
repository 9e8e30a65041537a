/*
 * Base for tasks whose background work makes GET requests. execute tries a URL up to three times
 * on one connection object and returns the body, or null. It stops early when the task is
 * cancelled or the thread is interrupted, and it sleeps on the calling thread, so subclasses call
 * it from doInBackground.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.utilities.LogUtils;

import java.io.IOException;

/**
 * An AsyncTask whose GETs are retried: a request that fails or is refused is tried again, up to
 * MAX_TRIES in all, with a growing pause, unless the task has been cancelled.
 */
public abstract class RetryNetworkTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    private static final String TAG = RetryNetworkTask.class.getSimpleName();
    static final int MAX_TRIES = 3;
    static final long RETRY_DELAY_MS = 500;

    protected Context context;

    public RetryNetworkTask(Context context) {
        // Only the application context is kept, so a task that outlives its screen does not hold
        // on to that screen.
        this.context = context.getApplicationContext();
    }

    /**
     * The body of the first successful answer, or null once every try failed.
     */
    protected String execute(String url) {
        HTTPSConnection connection = new HTTPSConnection(context);
        for (int attempt = 1; attempt <= MAX_TRIES && !isCancelled(); attempt++) {
            try {
                String body = connection.get(url);
                if (body != null) {
                    return body;
                }
                LogUtils.LOGW(TAG, "Refused: " + url);
            } catch (IOException e) {
                LogUtils.LOGW(TAG, "Try " + attempt + " failed for " + url + ": " + e);
            }
            // Pauses grow with the try number: 500 ms after the first failure, 1000 ms after the
            // second, and none after the last, so a full failure waits 1.5 s in all.
            if (attempt < MAX_TRIES) {
                try {
                    Thread.sleep(RETRY_DELAY_MS * attempt);
                } catch (InterruptedException e) {
                    // Cancelling with interruption ends the retries at once.
                    return null;
                }
            }
        }
        return null;
    }
}
