package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Server Logging Channel
 */
class ServerLoggingChannel extends LoggingChannel {

    /**
     * Utility to inject common meta in the Logs
     */
    @Nullable
    private final MetaInjector metaInjector;

    /**
     * A scheduler to handle batch logging to the server
     */
    @NonNull
    private final LogEventsService logEventsService;

    /**
     * Initializes a logging channel
     *
     * @param level           {@link Level} of logging
     * @param metaInjector    is a {@link MetaInjector} instance
     * @param logEventService is a {@link LogEventsService} instance
     */
    @VisibleForTesting
    ServerLoggingChannel(@NonNull Level level,
                         @Nullable MetaInjector metaInjector,
                         @NonNull LogEventsService logEventService) {
        // Level below which log calls are dropped; the comparison in log() uses its ordinal, so
        // Level order decides what passes.
        super(level);
        this.metaInjector = metaInjector;
        this.logEventsService = logEventService;
    }

    /**
     * Skip events whose level ordinal is lower than the channel level, so a channel at a higher
     * level sends no lower ones to the server.
     */
    @Override
    void log(@NonNull Level lvl, @NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
        //loggable? (not loggable message)
        if (lvl.ordinal() < logLevel.ordinal()) {
            return;
        }

        // Common meta is injected before the caller's meta and the throwable meta, and the event
        // is only then handed to the service for batched upload.
        final LogEvent event = new LogEvent(lvl.toString(), msg);

        //inject common meta first
        if (metaInjector != null) {
            // A null injector is allowed; the event then carries only the caller's meta and
            // throwable data.
            metaInjector.injectMeta(event);
        }

        //inject given meta
        event.addExtraMeta(meta);

        //inject throwable if any
        event.addThrowableMeta(e);

        //schedule new event to be logged
        logEventsService.scheduleEvent(event);

    }

    /**
     * Returns a builder seeded with this channel's service settings and meta injector, so a
     * changed copy keeps them unless they are overridden.
     */
    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    public static class Builder {

        /**
         * Utility to inject common meta in the Logs
         */
        @Nullable
        private MetaInjector metaInjector;

        /**
         * A builder for creating a {@link LogEventsService}
         */
        @Nullable
        private LogEventsService.Builder logEventsService;

        /**
         * Level of logging
         */
        @Nullable
        private Level level;

        /**
         * Endpoint the logs will be posted to
         */
        @Nullable
        private String endpoint;

        /**
         * Upload logs in batches
         */
        @Nullable
        private Integer sendBatchSize;

        /**
         * If set, the logging will upload any events every that many milliseconds
         */
        @Nullable
        private Long sendIntervalMillis;

        public Builder() {
        }

        /**
         * Copies the service builder and injector but not the level, so build() returns null until
         * setLevel is called on the new builder.
         */
        public Builder(@NonNull ServerLoggingChannel channel) {
            this.logEventsService = channel.logEventsService.newBuilder();
            this.metaInjector = channel.metaInjector;
        }

        @Nullable
        public ServerLoggingChannel build() {
            // no channel is created without a level
            ServerLoggingChannel channel = null;
            // Without a level no channel or service is built and null is returned; a caller must
            // handle that.
            if (level != null) {
                if (logEventsService == null) {
                    // A fresh service builder is used only when none came from an existing
                    // channel.
                    logEventsService = new LogEventsService.Builder();
                }
                // Endpoint, batch size and interval are always passed through, including nulls, so
                // values not set on this builder are handed as null to the service builder.
                channel = new ServerLoggingChannel(level, metaInjector, logEventsService
                        .setSendBatchSize(sendBatchSize)
                        .setEndpoint(endpoint)
                        .setSendIntervalMillis(sendIntervalMillis)
                        .build());
            }

            return channel;
        }

        @NonNull
        Builder setEndpoint(@Nullable String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        @NonNull
        Builder setLevel(@Nullable Level level) {
            this.level = level;
            return this;
        }

        @NonNull
        Builder setMetaInjector(@Nullable MetaInjector metaInjector) {
            this.metaInjector = metaInjector;
            return this;
        }

        @NonNull
        Builder setSendBatchSize(@Nullable Integer sendBatchSize) {
            this.sendBatchSize = sendBatchSize;
            return this;
        }

        @NonNull
        Builder setSendIntervalMillis(@Nullable Long sendIntervalMillis) {
            this.sendIntervalMillis = sendIntervalMillis;
            return this;
        }
    }

}
