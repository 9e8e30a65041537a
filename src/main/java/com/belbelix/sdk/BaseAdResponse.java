/*
 * Parses a server ad response into its message, request id, placement, optional dynamic layout and
 * template URL, configuration and ads array, and exposes each of these through a getter.
 * Construction also pushes the configuration into DynamicConfiguration, so creating a response
 * updates that shared state as a side effect.
 */
package com.belbelix.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAdResponse {

    JSONArray jsonSlots = null;
    JSONObject placement = null;
    String requestId = null;
    String serverMessage = null;
    JSONObject dynamicLayout = null;
    JSONObject configuration = null;
    String templateServiceUrl = null;

    BaseAdResponse(JSONObject object) throws Exception {
        // optString gives an empty string rather than null when a key is absent, so the message
        // and request id are not null after construction.
        this.serverMessage = object.optString("message");
        this.requestId = object.optString("requestId");
        this.placement = object.optJSONObject("placement");
        if (this.placement != null) {
            // dynamicLayout and templateServiceUrl stay null unless the placement holds them.
            // optJSONObject also yields null when the value is not a JSON object.
            if (this.placement.has("dynamicLayout")) {
                this.dynamicLayout = this.placement.optJSONObject("dynamicLayout");
            }
            if (this.placement.has("template")) {
                JSONObject template = this.placement.optJSONObject("template");
                if (template != null && template.has("url")) {
                    this.templateServiceUrl = template.optString("url");
                }
            }
        }
        this.configuration = object.optJSONObject("configuration");
        this.jsonSlots = object.optJSONArray("ads");
        // This runs on every parse, even when there are no ads, and it receives null when the
        // response has no configuration object.
        DynamicConfiguration.update(this.configuration);
    }

    public JSONObject getConfiguration() {
        return this.configuration;
    }

    public JSONObject getDynamicLayout() {
        return this.dynamicLayout;
    }

    public JSONArray getJSONSlots() {
        return this.jsonSlots;
    }

    public String getMessage() {
        return this.serverMessage;
    }

    public JSONObject getPlacement() {
        return this.placement;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getTemplateServiceUrl() {
        return this.templateServiceUrl;
    }

    /**
     * Returns false when "ads" is missing, is not an array, or is empty.
     */
    public boolean isFilled() {
        return this.jsonSlots != null && this.jsonSlots.length() > 0;
    }
}
