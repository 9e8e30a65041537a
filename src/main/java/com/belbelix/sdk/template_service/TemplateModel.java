package com.belbelix.sdk.template_service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable {@link JSONObject} that holds all the necessary
 * information to measure a layout.
 */
public class TemplateModel {

    /**
     * These keys define the stored JSON form; toJson and fromJson must use the same names or
     * cached models stop loading.
     */
    private static final String KEY_TEMPLATES = "templates";
    private static final String KEY_EXPIRES_AT = "expiresAt";
    private static final String KEY_ETAG = "ETag";

    /**
     * JSONObject that is used to keep the layouts availeble.
     */
    @NonNull
    JSONObject templates;

    /**
     * Holds the epoch time in milliseconds of the expiration of this model.
     */
    long expiresAt;

    /**
     * Holds the ETag header of the model.
     */
    @Nullable
    String etag;

    /**
     * Creates a new model.
     *
     * @param templates {@link JSONObject} that holds the layouts.
     * @param expiresAt {@link Long} that holds the epoch time of the expiration of this model.
     * @param etag      {@link String} that holds the ETag header of the model.
     */
    private TemplateModel(@NonNull JSONObject templates,
                          long expiresAt,
                          @Nullable String etag) {
        this.templates = templates;
        this.expiresAt = expiresAt;
        this.etag = etag;
    }

    /**
     * Creates a model out of a {@link JSONObject}.
     *
     * @param json The {@link JSONObject} containing the 'templates' and the 'expiresAt' keys.
     * @return A template model.
     * @throws JSONException If either 'templates' or 'expiresAt' key is missing.
     */
    public static TemplateModel fromJson(@NonNull JSONObject json) throws JSONException {
        // Missing templates or expiresAt throw; a missing ETag gives null, matching putOpt in
        // toJson which omits a null ETag.
        return new TemplateModel(
                json.getJSONObject(KEY_TEMPLATES),
                json.getLong(KEY_EXPIRES_AT),
                json.optString(KEY_ETAG, null));
    }

    /**
     * Returns the ETag header of the model.
     *
     * @return {@link String} that holds the ETag header of the model.
     */
    @Nullable
    public String getEtag() {
        return etag;
    }

    /**
     * Returns the epoch the model expires.
     *
     * @return {@link Long} an unix epoch time in milliseconds.
     */
    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Returns the {@link JSONObject} holding the layouts.
     *
     * @return {@link JSONObject} holding the layouts.
     */
    @NonNull
    public JSONObject getTemplates() {
        return templates;
    }

    /**
     * Validates if this model is still valid.
     *
     * @return true of false
     */
    public boolean isValid() {
        // Expiry is inclusive: a model whose expiresAt equals the current millisecond still counts
        // as valid.
        return expiresAt >= System.currentTimeMillis();
    }

    /**
     * Converts the model to a {@link JSONObject}.
     *
     * @return A {@link JSONObject} holding the model.
     * @throws JSONException If the creation of the object failed.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put(KEY_TEMPLATES, templates);
        object.put(KEY_EXPIRES_AT, expiresAt);
        object.putOpt(KEY_ETAG, etag);
        return object;
    }

    public static class Builder {

        /**
         * Holds the expiration of the model.
         */
        long expiresAt;

        /**
         * A {@link JSONObject} containing the available layouts.
         */
        @NonNull
        JSONObject templates;

        /**
         * Holds the ETag header of the model.
         */
        @Nullable
        String etag;

        /**
         * Without setMaxAge, expiresAt stays 0, so the built model is already expired.
         */
        Builder(@NonNull JSONObject templates) {
            this.templates = templates;
        }

        /**
         * Returns the created {@link TemplateModel}.
         *
         * @return The {@link TemplateModel}.
         */
        public TemplateModel build() {
            // Templates are shared with the builder, not copied; a model rebuilt from another
            // model's templates refers to the same JSONObject.
            return new TemplateModel(templates, expiresAt, etag);
        }

        /**
         * Sets the ETag header of the model.
         *
         * @param etag null or a String representation of the value.
         * @return The builder.
         */
        public Builder setEtag(@Nullable String etag) {
            this.etag = etag;
            return this;
        }

        /**
         * Sets the maximum age of the model.
         *
         * @param maxAge in seconds that tells how many seconds the model will be valid.
         * @return The builder.
         */
        public Builder setMaxAge(int maxAge) {
            // Seconds are multiplied as long to avoid int overflow; for example maxAge 3600 at
            // time 1000 gives expiresAt 3601000. A maxAge of 0 expires the model immediately.
            expiresAt = System.currentTimeMillis() + (maxAge * 1000L);
            return this;
        }
    }
}
