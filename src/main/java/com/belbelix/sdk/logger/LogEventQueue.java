package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A class for storing events in memory.
 */
class LogEventQueue {

    @NonNull
    @VisibleForTesting
    final BlockingQueue<LogEvent> pendingEvents;

    private final int sendBatchSize;

    @VisibleForTesting
    LogEventQueue(@NonNull BlockingQueue<LogEvent> pendingEvents,
                  int sendBatchSize) {
        this.pendingEvents = pendingEvents;
        this.sendBatchSize = sendBatchSize;
    }

    /**
     * Add a single {@link LogEvent} in the queue.
     *
     * @param logEvent to be added in the queue.
     * @return true if the addEvent was successful, false otherwise.
     */
    synchronized boolean addEvent(@NonNull LogEvent logEvent) {
        // offer never blocks; once the bounded queue is full the event is dropped and false is
        // returned.
        return pendingEvents.offer(logEvent);
    }

    /**
     * Retrieve all the maximum number of events, which is the specified batch size.
     * Calling this method {@code pendingEvents} are drained.
     *
     * @return a list of {@link LogEvent} with a size of batch size and cannot be null.
     */
    @NonNull
    synchronized List<LogEvent> getEventsToSend() {
        List<LogEvent> logEvents = new LinkedList<>();
        // Takes at most sendBatchSize events and leaves the rest for the next call; the result may
        // be empty.
        pendingEvents.drainTo(logEvents, sendBatchSize);
        return logEvents;
    }

    /**
     * Checks whether there are enough pending events for a full batch.
     *
     * @return true if there are at least "send batch size" number of blocked event, false otherwise.
     */
    boolean hasBatchEvents() {
        // Not synchronized, so the answer may already be stale when the caller acts on it.
        return pendingEvents.size() >= sendBatchSize;
    }

    /**
     * Get {@link Builder} which is currently associated with this {@link LogEventQueue}.
     * In this way the new {@link LogEventQueue} can hold the previous queue configuration.
     *
     * @return a builder that can be afterwards used to build a new instance of
     * {@link LogEventQueue} preserving some of the properties of this {@link LogEventQueue}
     */
    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {

        private static final int DEFAULT_CAPACITY_MULTIPLIER = 10;

        @Nullable
        private BlockingQueue<LogEvent> logEvents;

        @Nullable
        private Integer newSendBatchSize;

        @Nullable
        private Integer capacityMultiplier;

        private int currentSendBatchSize;

        Builder() {
        }

        Builder(@NonNull LogEventQueue logEventQueue) {
            this.currentSendBatchSize = logEventQueue.sendBatchSize;
            this.logEvents = logEventQueue.pendingEvents;
        }

        /**
         * A new queue is allocated only when none exists or the batch size changed. An unchanged
         * batch size reuses the old queue and its old capacity, even if the multiplier changed.
         */
        private BlockingQueue<LogEvent> getQueue(int size, int newSendBatchSize) {
            BlockingQueue<LogEvent> resultLogEvents;
            if (logEvents == null) {
                resultLogEvents = new LinkedBlockingQueue<>(size);
            } else if (currentSendBatchSize != newSendBatchSize) {
                resultLogEvents = new LinkedBlockingQueue<>(size);
                // Pending events carry over, up to the new capacity; any beyond that stay in the
                // old queue and are lost.
                logEvents.drainTo(resultLogEvents, size);
            } else {
                resultLogEvents = logEvents;
            }
            return resultLogEvents;
        }

        @NonNull
        LogEventQueue build() {
            if (newSendBatchSize == null) {
                throw new IllegalArgumentException("batchSize should be set!");
            }
            if (capacityMultiplier == null) {
                capacityMultiplier = DEFAULT_CAPACITY_MULTIPLIER;
            }
            // The capacity is the batch size times the multiplier, for example 20 × 10 = 200
            // events.
            int queueSize = newSendBatchSize * capacityMultiplier;

            return new LogEventQueue(getQueue(queueSize, newSendBatchSize), newSendBatchSize);
        }

        @NonNull
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        Builder setCapacityMultiplier(@Nullable Integer capacityMultiplier) {
            this.capacityMultiplier = capacityMultiplier;
            return this;
        }

        @NonNull
        Builder setSendBatchSize(@NonNull Integer batchSize) {
            this.newSendBatchSize = batchSize;
            return this;
        }
    }
}
