package com.belbelix.sdk;

import java.util.HashMap;

public class ClickManager {

    private HashMap<String, String> redirectionMap = new HashMap<>();
    private MapCounter handleClickCount = new MapCounter();
    private MapCounter loadClickCount = new MapCounter();

    public MapCounter getHandleClickCount() {
        return handleClickCount;
    }

    /**
     * Returns the URL unchanged when no redirection was recorded for it; a recorded null
     * destination comes back as null.
     */
    public String getKnownRedirection(String url) {
        if (redirectionMap.containsKey(url)) {
            return redirectionMap.get(url);
        }
        return url;
    }

    public MapCounter getLoadClickCount() {
        return loadClickCount;
    }

    /**
     * Replaces any destination recorded earlier for the same source URL.
     */
    public void setLastRedirection(String sourceUrl, String destinationUrl) {
        redirectionMap.put(sourceUrl, destinationUrl);
    }
}
