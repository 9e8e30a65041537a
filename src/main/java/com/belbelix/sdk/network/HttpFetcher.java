package com.belbelix.sdk.network;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.Utils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An utility to fetch a url over http.
 */
public class HttpFetcher {

    /**
     * Fetches the content of an url.
     *
     * @param request to be fetched.
     * @return The retrieved {@link Response}.
     * @throws IOException If any network error occurred.
     */
    @NonNull
    public Response execute(@NonNull final Request request) throws IOException {
        final Response.Builder responseBuilder;
        // The connection is opened before any request setting is applied; timeouts and headers
        // must be set before connect or the output stream is used.
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();

        //extract request values
        if (request.connectionTimeout != null) {
            // Null timeouts leave the HttpURLConnection defaults in place.
            connection.setConnectTimeout(request.connectionTimeout);
        }
        if (request.readTimeout != null) {
            connection.setReadTimeout(request.readTimeout);
        }

        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        // The body is written only when non-empty; setDoOutput must come before getOutputStream,
        // and writing the body already starts the request.
        connection.setRequestMethod(request.method);
        if (!TextUtils.isEmpty(request.body)) {
            connection.setDoOutput(true);
            final Writer writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(request.body);
            writer.flush();
            writer.close();
        }

        try {
            connection.connect();
            // The whole body is copied into memory here, so the returned stream stays readable
            // after the connection is closed in the finally block.
            responseBuilder = new Response.Builder(connection.getResponseCode());
            responseBuilder.setInputStream(Utils.copyStream(connection.getInputStream()));

            // When a header occurs more than once, getHeaderField returns only its last value, so
            // the response holds one value per name.
            for (String key : connection.getHeaderFields().keySet()) {
                responseBuilder.addHeader(key, connection.getHeaderField(key));
            }

            return responseBuilder.build();
        } finally {
            if (connection != null) {
                // This runs after the body was copied, so closing the live stream cannot affect
                // the copy in the response.
                try {
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                } catch (IOException ignored) {
                    // No input stream is available for error responses; nothing to close.
                }
                connection.disconnect();
            }
        }
    }
}
