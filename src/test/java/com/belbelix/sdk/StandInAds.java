/*
 * Shared helpers for the belbelix tests. start() runs before any SDK object is built, await()
 * polls a condition while draining the main looper, and count() tallies logged requests by prefix.
 */
package com.belbelix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: a fresh SDK configuration, and waiting for the SDK's background work. */
final class StandInAds {

    /** Starts the stand-in server (which points the SDK at it) and forgets the last test's remote configuration. */
    static StandInServer start() {
        StandInServer server = StandInServer.start();
        DynamicConfiguration.mCachedValues.clear();
        return server;
    }

    /** Runs the main looper until the condition holds (for at most 10 s of real time). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so the loop ends at once if it already
        // holds. Idling after each sleep runs whatever background threads posted to the main
        // looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /**
     * Matching is by prefix, so "GET /x" also counts "GET /x?y".
     */
    static long count(StandInServer server, String request) {
        return server.requests.stream().filter(r -> r.startsWith(request)).count();
    }
}
