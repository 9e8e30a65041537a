package com.belbelix.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Level;

/**
 * Base for per-format configs; holds the values every ad request needs, filled in through a
 * subclass of Builder.
 */
public abstract class AdConfiguration {

    @NonNull
    String adUnitId;

    @Nullable
    Boolean sandbox = null;

    @Nullable
    Level logLevel = null;

    @Deprecated
    @NonNull
    String apiKey;

    /*
        Internal param to identify the mediation platform, used to pick the
        proper mediation SDK handler. Example 'mopub'
     */
    @NonNull
    String mediation = "";

    // not to be instantiated directly
    protected AdConfiguration() {
    }

    /**
     * Builder<T extends AdConfiguration, B extends Builder<T, B>>
     * - T is the Config Class
     * - B is the Builder Class
     */
    public abstract static class Builder<T extends AdConfiguration, B extends Builder<T, B>> {

        /**
         * The builder fills one instance in place and returns it from build, so a builder should
         * not be reused for a second config.
         */
        protected T object;
        protected B thisObject;

        // not to be instantiated directly
        protected Builder() {
            // createObject and thisObject are abstract calls made from the constructor, so
            // subclass implementations must not rely on subclass fields being initialized yet.
            object = createObject();
            thisObject = thisObject();
        }

        protected abstract T createObject();

        protected abstract B thisObject();

        /**
         * Set the AdUnit ID associated to the new config entity.
         *
         * @param adUnitId The adUnitID
         * @return the builder instance
         */
        public B setAdUnitId(@NonNull String adUnitId) {
            object.adUnitId = adUnitId;
            return thisObject;
        }

        /**
         * Set the LogLevel for the SDK.
         *
         * @param level Defines which logs will reach the LogCat. Default value: Level.NONE.
         * @return the builder instance
         */
        public B setLogLevel(@Nullable Level level) {
            object.logLevel = level;
            return thisObject;
        }

        /**
         * Set SandBox mode for test.
         *
         * @param sandboxEnabled Enable the sandboxMode. Default value: false.
         * @return the builder instance
         */
        public B setSandbox(boolean sandboxEnabled) {
            object.sandbox = sandboxEnabled;
            return thisObject;
        }

        public B setApiKey(@NonNull String apiKey) {
            object.apiKey = apiKey;
            return thisObject;
        }

        public B isMopubMediation() {
            object.mediation = "mopub";
            return thisObject;
        }

        /**
         * Create a new object AdConfiguration using the specified parameters
         *
         * @return an Ad Config instance
         * @throws IllegalArgumentException if the parameters are not valid
         */
        public T build() throws IllegalArgumentException {

            // Only adUnitId is validated; apiKey and mediation are not checked here.
            if (TextUtils.isEmpty(object.adUnitId)) {
                throw new IllegalArgumentException("AdUnitId cannot be empty.");
            }

            // Unset optional values become their defaults here, so after build sandbox and
            // logLevel are never null.
            if (null == object.sandbox) {
                object.sandbox = false;
            }
            if (null == object.logLevel) {
                object.logLevel = Level.NONE;
            }
            return object;
        }
    }


}
