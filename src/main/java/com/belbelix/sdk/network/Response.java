package com.belbelix.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This class holds all the necessary information of an http response.
 */
public class Response {

    /**
     * Code of this response
     */
    final int code;

    /**
     * Http headers of the response
     */
    @NonNull
    final Map<String, String> headers;

    /**
     * The response's stream
     */
    @Nullable
    InputStream inputStream;

    /**
     * A response is created using a {@link Builder}.
     *
     * @param code        of the response.
     * @param headers     of the response
     * @param inputStream of the response
     */
    Response(int code,
             @NonNull Map<String, String> headers,
             @Nullable InputStream inputStream) {
        // The headers map is kept as given, not copied; Builder.build hands over its own map.
        this.code = code;
        this.headers = headers;
        this.inputStream = inputStream;
    }

    /**
     * Returns the code of the response.
     *
     * @return The code of the response.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the headers of the response.
     *
     * @return The headers of the response.
     */
    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Return body of the response.
     *
     * @return The body of the response.
     */
    @Nullable
    public InputStream getInputStream() {
        return inputStream;
    }

    public static class Builder {

        /**
         * Response code
         */
        final int code;

        /**
         * Headers of the response
         */
        @NonNull
        final Map<String, String> headers;

        /**
         * Body of the response
         */
        @Nullable
        InputStream inputStream;

        /**
         * The header map starts empty; a repeated addHeader with the same name keeps only the last
         * value.
         */
        public Builder(@NonNull int code) {
            this.code = code;
            this.headers = new HashMap<>();
        }

        /**
         * A null name is accepted by HashMap; HttpURLConnection reports the status line under a
         * null key.
         */
        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Each build shares the builder's map and stream, so adding headers later also changes
         * built responses.
         */
        public Response build() {
            return new Response(code, headers, inputStream);
        }

        public Builder setInputStream(@NonNull InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

    }
}
