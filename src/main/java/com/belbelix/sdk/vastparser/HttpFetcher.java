/*
 * Downloads a URL's body with a GET over HttpURLConnection and returns it as a UTF-8 string.
 */
package com.belbelix.sdk.vastparser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a Wrapper's VAST document with a GET, within the given timeout.
 */
public class HttpFetcher implements Fetcher {

    private final int timeoutMs;

    public HttpFetcher(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String execute(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same limit applies to connecting and to each read wait separately, so a slow
        // download can take longer than it overall.
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int code = connection.getResponseCode();
            // Any status of 400 or more becomes an IOException, and the error body is never read.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including when the IOException above is thrown.
            connection.disconnect();
        }
    }
}
