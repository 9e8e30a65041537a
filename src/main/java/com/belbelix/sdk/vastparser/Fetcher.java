/*
 * One-method source of a Wrapper's next VAST document as text.
 */
package com.belbelix.sdk.vastparser;

import java.io.IOException;

/**
 * Fetches the VAST document a Wrapper points at.
 */
public interface Fetcher {

    String execute(String url) throws IOException;
}
