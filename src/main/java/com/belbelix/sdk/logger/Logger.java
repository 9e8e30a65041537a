/*
 * Routes each log call to two channels: the console channel, which always exists, and the server
 * channel, which exists only after setupServer. The named methods fix the level, and internal
 * takes any level. log turns the call into a per-level console call, then hands the same message
 * to the server channel. The server channel is never changed in place: it is rebuilt and swapped
 * into a volatile field under the class lock, so logging threads take no lock and see either the
 * old channel or the new one.
 */
package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's log: every message goes to the console channel and, when set up, to the server
 * channel, each with its own level. Meta is given as key/value pairs.
 */
public class Logger {

    @NonNull
    private static final DeviceLoggingChannel deviceChannel = new DeviceLoggingChannel();

    /**
     * Read without locking by log; written only inside the synchronized setup methods.
     */
    @Nullable
    private static volatile ServerLoggingChannel serverChannel;

    /**
     * Kept with the interval and batch size below so setServerLogLevel can rebuild the channel
     * with the values last given to setupServer.
     */
    @Nullable
    private static String serverEndpoint;

    private static long serverBatchTimeoutMillis;

    private static int serverBatchSize;

    public static void setLocalLogLevel(@NonNull Level level) {
        deviceChannel.logLevel = level;
    }

    /**
     * Sets up server logging, or changes it while keeping the events already queued.
     */
    public static synchronized void setupServer(@NonNull String endpoint, @NonNull Level level, long batchTimeoutMillis,
                                                int batchSize, @Nullable MetaInjector metaInjector) {
        serverEndpoint = endpoint;
        serverBatchTimeoutMillis = batchTimeoutMillis;
        serverBatchSize = batchSize;
        // Building from the old channel is what carries its queued events over; the first call
        // starts from an empty builder.
        ServerLoggingChannel.Builder builder = serverChannel == null
                ? new ServerLoggingChannel.Builder() : new ServerLoggingChannel.Builder(serverChannel);
        serverChannel = builder.setMetaInjector(metaInjector)
                .setLevel(level)
                .setEndpoint(endpoint)
                .setSendBatchSize(batchSize)
                .setSendIntervalMillis(batchTimeoutMillis)
                .build();
    }

    /**
     * Changes the server level; a null level (none configured) keeps the current one.
     */
    public static synchronized void setServerLogLevel(@Nullable Level level) {
        // Before setupServer has run there is no channel to change, so the level is dropped rather
        // than stored for later.
        if (level != null && serverChannel != null) {
            serverChannel = new ServerLoggingChannel.Builder(serverChannel)
                    .setLevel(level)
                    .setEndpoint(serverEndpoint)
                    .setSendBatchSize(serverBatchSize)
                    .setSendIntervalMillis(serverBatchTimeoutMillis)
                    .build();
        }
    }

    /**
     * The only entry point for VERBOSE, since no named method uses it.
     */
    public static void internal(@NonNull Level level, @NonNull String msg, @Nullable String... meta) {
        log(level, msg, null, meta);
    }

    public static void internal(@NonNull Level level, @NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
        log(level, msg, e, meta);
    }

    public static void error(@NonNull String msg) {
        log(Level.ERROR, msg, null);
    }

    public static void error(@NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
        log(Level.ERROR, msg, e, meta);
    }

    public static void warn(@NonNull String msg, @Nullable String... meta) {
        log(Level.WARN, msg, null, meta);
    }

    public static void warn(@NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
        log(Level.WARN, msg, e, meta);
    }

    public static void info(@NonNull String msg, @Nullable String... meta) {
        log(Level.INFO, msg, null, meta);
    }

    public static void debug(@NonNull String msg, @Nullable String... meta) {
        log(Level.DEBUG, msg, null, meta);
    }

    private static void log(@NonNull Level level, @NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
        // No level test happens here, because each channel applies its own. A level outside the
        // five cases, such as NONE, returns before the server channel too, so the message goes
        // nowhere.
        switch (level) {
            case VERBOSE:
                deviceChannel.verbose(msg, meta);
                break;
            case DEBUG:
                deviceChannel.debug(msg, meta);
                break;
            case INFO:
                deviceChannel.info(msg, meta);
                break;
            // Only ERROR passes the throwable to the console; a warning's throwable reaches the
            // server channel alone.
            case WARN:
                deviceChannel.warn(msg, meta);
                break;
            case ERROR:
                deviceChannel.error(msg, e, meta);
                break;
            default:
                return;
        }
        // The volatile field is read once, so the null check and the call use the same channel
        // even if setupServer swaps it meanwhile.
        ServerLoggingChannel channel = serverChannel;
        if (channel != null) {
            channel.log(level, msg, e, meta);
        }
    }
}
