// Stand-in: Google Mobile Ads Ad Manager request with custom targeting and a publisher provided id. The
// loaders record the last one loaded for each ad unit, so that what was asked for can be read back.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    /** The last Ad Manager request loaded, by ad unit id. */
    public static final Map<String, AdManagerAdRequest> loaded = Collections.synchronizedMap(new HashMap<>());

    private final Map<String, List<String>> customTargeting;
    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
        publisherProvidedId = builder.publisherProvidedId;
    }

    /**
     * A map of lists here; the real getCustomTargeting returns a Bundle.
     */
    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    /** Records a loaded request of an ad unit; other than Ad Manager requests are not kept. */
    public static void recordLoad(String adUnitId, AdRequest request) {
        if (request instanceof AdManagerAdRequest) {
            loaded.put(adUnitId, (AdManagerAdRequest) request);
        }
    }

    public static class Builder {
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();
        private String publisherProvidedId;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, Collections.singletonList(value));
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
