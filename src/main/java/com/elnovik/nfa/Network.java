/*
 * Immutable record of the ad network an ad came from, kept together with that network's placement
 * id and key in CustomFields.
 */
package com.elnovik.nfa;

/**
 * An ad network an ad came from, with the network's own ids for the placement.
 */
public class Network {
    private final String networkName;
    private final CustomFields customFields;

    public Network(String networkName, CustomFields customFields) {
        this.networkName = networkName;
        this.customFields = customFields;
    }

    public String getNetworkName() {
        return networkName;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    /**
     * Both values are set once in the constructor and are final, so an instance never changes
     * after creation.
     */
    public static class CustomFields {
        private final String placementID;
        private final String placementKey;

        public CustomFields(String placementID, String placementKey) {
            this.placementID = placementID;
            this.placementKey = placementKey;
        }

        public String getPlacementID() {
            return placementID;
        }

        public String getPlacementKey() {
            return placementKey;
        }
    }
}
