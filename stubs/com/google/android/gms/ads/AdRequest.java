// Stand-in: Google Mobile Ads request. The real SDK is not served; this holds no targeting, only the
// extras Bundle each custom-event class is handed.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only custom-event extras, unlike the real request, which also carries keywords, content
 * URL and other targeting.
 */
public class AdRequest {
    private final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();

    protected AdRequest() {
    }

    /** The extras for the custom event class, or for any class implementing it; null when none. */
    public Bundle getCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass) {
        for (Map.Entry<Class<?>, Bundle> extras : customEventExtras.entrySet()) {
            if (extras.getKey().isAssignableFrom(adapterClass)) {
                return extras.getValue();
            }
        }
        return null;
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle extras) {
            request.customEventExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
