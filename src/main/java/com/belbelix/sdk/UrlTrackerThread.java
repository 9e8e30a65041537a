/*
 * Requests a list of tracking URLs over up to maxRetries passes, as a Runnable. Each pass requests
 * every URL still in the list and removes the ones hitUrl reports as successful, so only failures
 * are tried again. The run stops early once the list is empty. Only the last pass marks its
 * failures as final in the log, and the list's lock is held for each whole pass.
 */
package com.belbelix.sdk;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class UrlTrackerThread implements Runnable {

    int maxRetries = 1;
    String provider;
    String trackType;
    List<String> urls;

    public UrlTrackerThread(List<String> urls, int maxRetries, String provider, String trackType) {
        this.urls = urls;
        this.maxRetries = maxRetries;
        this.provider = provider;
        this.trackType = trackType;
    }

    public UrlTrackerThread(List<String> urls, String provider, String trackType) {
        // The retry count comes from the general tracker retry setting.
        this(urls, DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.trackerReqRetries).intValue(),
                provider, trackType);
    }

    /**
     * Labels common network failures with fixed names; any other exception is labelled by its
     * simple class name.
     */
    private String findErrorType(Exception e) {
        String errorType;
        errorType = e.getClass().getSimpleName();

        if (e instanceof SocketTimeoutException) {
            errorType = "SOCKET_TIMEOUT";
        } else if (e instanceof ConnectException) {
            errorType = "CONNECTION_REFUSED";
        } else if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            errorType = "INVALID_URL";
        }
        return errorType;
    }

    boolean hitUrl(String url, boolean isFinal) {
        boolean success = true;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Timeouts are set only when a tracker timeout is configured; otherwise the
                // connection's defaults apply.
                Integer connectionTimeout = DynamicConfiguration.getInt("general", DynamicConfiguration.Settings.trackerReqTimeout);
                if (connectionTimeout != null) {
                    connection.setConnectTimeout(connectionTimeout.intValue());
                    connection.setReadTimeout(connectionTimeout.intValue());
                }

                connection.connect();

                int responseCode = connection.getResponseCode();
                // An error status is logged as final but still counts as success, so the URL is
                // removed and not retried.
                if (responseCode >= 400) {
                    log(new Exception("Server Response : " + responseCode), url, "HTTP_" + responseCode, provider, trackType, true);
                }


            } catch (final Exception e) {
                // Only exceptions during connecting or reading the status leave the URL for
                // another pass.
                success = false;

                log(e, url, findErrorType(e), provider, trackType, isFinal);

            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // a url that can't be opened is logged as final and not retried
            log(e, url, findErrorType(e), provider, trackType, true);
        }

        return success;
    }

    void log(Exception e, String url, String errorType, String provider, String trackType, boolean isFinal) {
        Logger.internal(Level.ERROR, "TrackerThread | Couldn't track url", e,
                "url", url,
                "provider", provider == null ? "-" : provider,
                "errorType", errorType,
                "final", String.valueOf(isFinal),
                "trackType", trackType);
    }

    @Override
    public void run() {
        if (urls == null) return;

        // With maxRetries 3, a URL that keeps throwing is tried three times, and its failures on
        // the first two passes are logged as not final. With maxRetries 0 or less, nothing is
        // requested.
        for (int i = 0; i < maxRetries; i++) {
            synchronized (urls) {
                for (Iterator<String> iter = urls.iterator(); iter.hasNext(); ) {
                    String url = iter.next();
                    if (hitUrl(url, (i == maxRetries - 1))) {
                        iter.remove();
                        Logger.internal(Level.DEBUG, "Funnel|UrlTracker track ", "url", url);
                    }
                }
                if (urls.isEmpty()) {
                    break;
                }
            }
        }
        // A second run returns immediately, since the list reference is gone.
        urls = null;
    }
}
