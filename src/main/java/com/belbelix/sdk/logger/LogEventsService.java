package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.network.HttpFetcher;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Service for sending the events stored in queue to the configured endpoint after a configured delay.
 */

class LogEventsService {

    @NonNull
    private final ScheduledExecutorService executorService;

    @NonNull
    private final LogEventsSender sender;

    @NonNull
    private final LogEventQueue queue;

    private final long sendIntervalMillis;

    @Nullable
    private ScheduledFuture scheduledFuture;

    @VisibleForTesting
    LogEventsService(@NonNull LogEventsSender sender,
                     @NonNull LogEventQueue queue,
                     @NonNull ScheduledExecutorService executorService,
                     @Nullable ScheduledFuture scheduledFuture,
                     long sendIntervalMillis) {
        this.queue = queue;
        this.sender = sender;
        this.executorService = executorService;
        this.scheduledFuture = scheduledFuture;
        this.sendIntervalMillis = sendIntervalMillis;
    }

    /**
     * @return {@link Builder} builder that can be used to build {@link LogEventsService}
     * from current {@link LogEventsService} configuration.
     */
    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Schedule log event to be executed.
     *
     * @param logEvent event to be added on {@link LogEventQueue} and sent after the
     *                 {@link #sendIntervalMillis} milliseconds.
     */
    synchronized void scheduleEvent(@NonNull LogEvent logEvent) {
        // If the queue is full, the event is silently dropped.
        queue.addEvent(logEvent);
        //if scheduleFuture is null or is done schedule a new one
        if (scheduledFuture == null || scheduledFuture.isDone()) {
            scheduledFuture = executorService.schedule(new LogSendRunnable(), sendIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    static class Builder {

        @Nullable
        private ScheduledFuture scheduledFuture;

        @Nullable
        private ScheduledExecutorService executor;

        @Nullable
        private String endpoint;

        @Nullable
        private Long sendIntervalMillis;

        @Nullable
        private Integer sendBatchSize;

        @Nullable
        private LogEventQueue.Builder logEventQueue;

        Builder() {
        }

        Builder(@NonNull LogEventsService logEventsService) {
            // Carries over the queue, executor and pending future so a rebuilt service keeps its
            // queued events and does not start a second send. The endpoint, batch size and
            // interval must be set again before build.
            this.logEventQueue = logEventsService.queue.newBuilder();
            executor = logEventsService.executorService;
            scheduledFuture = logEventsService.scheduledFuture;
        }

        @NonNull
        LogEventsService build() {
            // These three values have no defaults, and build fails until all are set.
            if (TextUtils.isEmpty(endpoint) || sendBatchSize == null || sendIntervalMillis == null) {
                throw new IllegalArgumentException("endpoint, batchSize and sendInterval should be set!");
            }
            LogEventsSender logEventsSender = new LogEventsSender(new HttpFetcher(), endpoint);
            logEventQueue = (logEventQueue == null) ? new LogEventQueue.Builder() : logEventQueue;
            logEventQueue.setSendBatchSize(sendBatchSize);
            executor = (executor == null) ? Executors.newSingleThreadScheduledExecutor() : executor;
            return new LogEventsService(
                    logEventsSender,
                    logEventQueue.build(),
                    executor,
                    scheduledFuture,
                    sendIntervalMillis);
        }

        @NonNull
        Builder setEndpoint(@Nullable String endpoint) {
            this.endpoint = endpoint;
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

    class LogSendRunnable implements Runnable {

        @Override
        public void run() {
            // Sends at least one batch and keeps going while a full batch is waiting. A partial
            // remainder waits for the next run, scheduled here as no new event may come to do so.
            do {
                sender.send(queue.getEventsToSend());
            } while (queue.hasBatchEvents());
            synchronized (LogEventsService.this) {
                if (!queue.pendingEvents.isEmpty()) {
                    scheduledFuture = executorService.schedule(this, sendIntervalMillis, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

}
