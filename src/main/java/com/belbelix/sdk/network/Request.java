/*
 * Describes one HTTP request built through Builder. The method and URL are fixed when the builder
 * is made, while headers, body and the two timeouts are optional. build copies the builder's
 * fields into a Request, whose package-private fields code in this package reads directly.
 */
package com.belbelix.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request for {@link HttpFetcher}.
 */
public class Request {

    @NonNull
    final String url;

    @NonNull
    final String method;

    @NonNull
    final Map<String, String> headers;

    @Nullable
    final String body;

    /**
     * Null when not set on the builder; no default is filled in here.
     */
    @Nullable
    final Integer connectionTimeout;

    @Nullable
    final Integer readTimeout;

    private Request(@NonNull Builder builder) {
        url = builder.url;
        method = builder.method;
        // The map itself is shared, not copied, so headers added to the builder after build also
        // appear in requests already built from it.
        headers = builder.headers;
        body = builder.body;
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
    }

    public static class Builder {

        @NonNull
        private final String url;

        @NonNull
        private final String method;

        @NonNull
        private final Map<String, String> headers = new HashMap<>();

        @Nullable
        private String body;

        @Nullable
        private Integer connectionTimeout;

        @Nullable
        private Integer readTimeout;

        /**
         * A GET request.
         */
        public Builder(@NonNull String url) {
            this("GET", url);
        }

        /**
         * Takes the method first, then the URL, as in new Builder("POST", url).
         */
        public Builder(@NonNull String method, @NonNull String url) {
            this.method = method;
            this.url = url;
        }

        @NonNull
        public Builder addHeader(@NonNull String name, @NonNull String value) {
            // A repeated name replaces the earlier value. Names are compared case-sensitively, so
            // "Accept" and "accept" stay two headers.
            headers.put(name, value);
            return this;
        }

        @NonNull
        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Builder setConnectionTimeout(@Nullable Integer connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        @NonNull
        public Builder setReadTimeout(@Nullable Integer readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        @NonNull
        public Request build() {
            return new Request(this);
        }
    }
}
