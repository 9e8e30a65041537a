/*
 * All instances share one lazily built OkHttpClient, so its connection pool and timeouts are
 * common to every request. The async methods return at once and deliver the outcome to the
 * Callback. get blocks the calling thread, so it must not run on the main thread.
 */
package com.elnovik.connection;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP client: JSON posts and plain gets, run on okhttp's own threads with the answer
 * handed to a Callback, or run on the calling thread with {@link #get(String)}.
 */
public class HTTPSConnection {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    private final Context context;

    public HTTPSConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls from different threads cannot build two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    public void postDataAsync(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client().newCall(request).enqueue(callback);
    }

    public void getDataAsync(String url, Callback callback) {
        client().newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /** A GET on the calling thread; the body of a successful answer, else null. */
    public String get(String url) throws IOException {
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx answer gives null rather than an exception; network failures still throw
            // IOException.
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            // The body is closed on both paths; after a success, string() has already read it.
            response.body().close();
        }
    }
}
