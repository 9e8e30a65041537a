/*
 * Parses VAST XML files from StandInServer with VastParser, whose first argument bounds how many
 * wrappers it follows and whose second lists the accepted media MIME types. The tests check inline
 * fields, that wrappers merge their URLs ahead of the inline ad's, media type validation, and the
 * wrapper limit with the error URLs it carries.
 */
package com.belbelix.sdk.vastparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelix.sdk.TrackException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    private static final List<String> MP4 = Arrays.asList("video/mp4");
    private final StandInServer server = StandInServer.start();

    @Test
    public void parsesAnInLineAd() throws Exception {
        Vast vast = new VastParser(3, MP4).parse(server.readData("vast/inline.xml"));

        assertEquals("Summer Sale", vast.getAdTitle());
        // The duration is in milliseconds.
        assertEquals(15000, vast.getDuration());
        assertEquals(server.baseUrl() + "/landing", vast.getClickThrough());
        assertEquals(Arrays.asList(server.baseUrl() + "/track/impression/inline"), vast.getImpressions());
        assertEquals(2, vast.getMediaFile().size());
        assertTrue(vast.isValid(MP4));
    }

    @Test
    public void followsAWrapperToItsInLineAd() throws Exception {
        Vast vast = new VastParser(3, MP4).parse(server.readData("vast/wrapper.xml"));

        // Parsing the wrapper fetched the inline file it points to from the server.
        assertTrue(server.requests.contains("GET /files/vast/inline.xml"));
        assertEquals("Summer Sale", vast.getAdTitle());
        // URLs from the wrapper come before the inline ad's, in chain order, for both impressions
        // and event trackers.
        assertEquals(Arrays.asList(server.baseUrl() + "/track/impression/wrapper",
                server.baseUrl() + "/track/impression/inline"), vast.getImpressions());
        assertEquals(Arrays.asList(server.baseUrl() + "/track/start/wrapper", server.baseUrl() + "/track/start"),
                vast.getTrackers().get("start"));
    }

    @Test
    public void rejectsAnAdWithNoSupportedMediaFile() throws Exception {
        Vast vast = new VastParser(3, MP4).parse(server.readData("vast/inline.xml"));
        try {
            // isValid throws instead of returning false when no media file has a listed type.
            vast.isValid(Arrays.asList("video/webm"));
            fail();
        } catch (BelbelixVastValidationException e) {
            assertEquals(ErrorCodes.NOT_FOUND_SUPPORTED_MEDIA_FILE, e.errorCode);
        }
    }

    @Test
    public void stopsAWrapperChainPastTheAllowedHopsWithItsErrorUrls() throws Exception {
        try {
            // With no hops allowed, the first wrapper already passes the limit. The exception
            // carries that wrapper's error URLs with the [ERRORCODE] macro still in place.
            new VastParser(0, MP4).parse(server.readData("vast/wrapper.xml"));
            fail();
        } catch (TrackException e) {
            assertEquals(ErrorCodes.VAST_WRAPPER_LIMIT, e.errorCodes);
            assertEquals(Arrays.asList(server.baseUrl() + "/track/error/wrapper?code=[ERRORCODE]"), e.trackers);
        }
    }
}
