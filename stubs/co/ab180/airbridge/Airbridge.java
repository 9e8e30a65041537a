// Stand-in: Airbridge SDK. trackEvent records each event (category and attributes) in this process,
// in order, so it can be read back with trackedEvents().
package co.ab180.airbridge;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Airbridge {
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private Airbridge() {
    }

    /**
     * Records the event locally only; nothing is sent to Airbridge.
     */
    public static void trackEvent(String category, Map<String, Object> semanticAttributes) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(category, new HashMap<>(semanticAttributes)));
    }

    /** The events tracked so far, oldest first. */
    public static List<Map.Entry<String, Map<String, Object>>> trackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
