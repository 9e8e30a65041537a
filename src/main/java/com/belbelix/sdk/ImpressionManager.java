/*
 * Turns views that show ad models into counted impressions once they have stayed visible enough
 * for long enough. observeView puts an ImpressionModel into trackingBuffer and starts the
 * scheduler. VisibilityTracker then polls that buffer on a schedule. For each entry whose
 * conditions are met, it sends the model's impression URLs on a three-thread pool, records the
 * model in the static trackedModels list and tells the controller. Entries that are met or expired
 * are dropped, and polling stops once the buffer is empty. ScheduleExecutor is the default
 * scheduler, and ScheduleExecutorThread is an alternative that uses a plain thread.
 */
package com.belbelix.sdk;

import android.text.TextUtils;
import android.view.View;

import com.belbelix.sdk.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class ImpressionManager {
    /**
     * Static, so every ImpressionManager instance shares it: a model tracked through one manager
     * is skipped by all of them, and clear() on any instance empties it for all.
     */
    static List<BaseModel> trackedModels = Collections.synchronizedList(new ArrayList<BaseModel>());
    final List<ImpressionModel> trackingBuffer = Collections.synchronizedList(new ArrayList<ImpressionModel>());
    /**
     * At most three impression URL requests run at the same time; any others queue in the pool.
     */
    ExecutorService impressionExecutor = Executors.newFixedThreadPool(3);
    IScheduleExecutor scheduleExecutor = new ScheduleExecutor();
    /**
     * Starts at the built-in default. The constructor then replaces it with the value from the
     * "general" configuration section.
     */
    private Integer impressionManagerInterval = DynamicConfiguration.getDefaultInt(DynamicConfiguration.Settings.impressionManagerInterval);

    public ImpressionManager() {
        impressionManagerInterval = DynamicConfiguration.getIntFallbackToDefault(
                "general",
                DynamicConfiguration.Settings.impressionManagerInterval);
    }


    protected final Runnable VisibilityTracker;

    {
        // One pass over the buffer per run. ScheduleExecutor passes impressionManagerInterval as
        // the delay between the end of one pass and the start of the next.
        VisibilityTracker = new Runnable() {

            public void run() {

                // A synchronized list does not guard iteration by itself. Holding the list's own
                // lock keeps observeView from adding or removing entries while the iterator walks
                // and removes.
                synchronized (trackingBuffer) {
                    Iterator<ImpressionModel> bufferIter = trackingBuffer.iterator();
                    while (bufferIter.hasNext()) {
                        ImpressionModel impressionModel = bufferIter.next();
                        boolean canBeRemoved = false;

                        // conditionsMet also moves the entry's visibility timer, so it is called
                        // exactly once per entry per pass.
                        if (impressionModel.conditionsMet()) {
                            canBeRemoved = true;
                            BaseModel current = impressionModel.getModel();

                            if (current != null) {
                                // This guards against firing twice, for example when one model is
                                // reached again after its earlier entry was removed.
                                if (!trackedModels.contains(current)) {
                                    if (current.getImpressionUrls() != null &&
                                            current.getImpressionUrls().size() > 0) {
                                        impressionExecutor.execute(new UrlTrackerThread(
                                                impressionModel.model
                                                        .getImpressionUrls(),
                                                current.getProvider(), "impression"));
                                    } else if (!current.hasVastTag()) {
                                        // Models with a VAST tag may have no impression URLs, so
                                        // only models without one log this error.
                                        Logger.error("Impression Urls Not Found ",
                                                null,
                                                "id", current.getId());
                                    }


                                    // The model is recorded even when it had no URLs to send, so
                                    // it is never fired again and later observeView calls for it
                                    // return early.
                                    trackedModels.add(current);
                                    try {
                                        // The controller is held through a weak reference and may
                                        // already be gone, so null is skipped.
                                        BaseController controller = impressionModel.getController();
                                        if (controller != null) {
                                            controller.impressionRegistered(impressionModel.getView(), current);
                                        }
                                    } catch (Exception e) {
                                        Logger.warn("Cannot inform Controller for Impression ", e,
                                                "id", current.getId());
                                    }
                                }
                            } else {
                                // if the base model is null we should log an error, as this should not happen
                                Logger.error("Could not track impression for null baseModel");
                            }
                        }
                        // Expired entries are dropped even if they were never visible, so the
                        // buffer cannot grow forever.
                        if (impressionModel.isExpired()) canBeRemoved = true;
                        if (canBeRemoved) bufferIter.remove();
                    }

                    // nothing left to observe, stop polling
                    if (trackingBuffer.isEmpty()) {
                        // Polling stops here, and the next observeView call starts it again.
                        scheduleExecutor.stop();
                    }
                }
            }
        };
    }

    /**
     * Each step has its own try block, so a failure in one still lets the others run.
     */
    void clear() {
        try {
            if(scheduleExecutor!=null) {
                scheduleExecutor.stop();
            }
        } catch (Exception e) {
            Logger.error("ImpressionManager, clear scheduleExecutor", e);
        }
        try {
            if(trackedModels!=null) {
                trackedModels.clear();
            }
        } catch (Exception e) {
            Logger.error("ImpressionManager, clear trackedModels", e);
        }
        try {
            if(trackingBuffer!=null) {
                trackingBuffer.clear();
            }
        } catch (Exception e) {
            Logger.error("ImpressionManager, clear trackingBuffer", e);
        }
    }

    boolean isModelConsideredVisible(BaseModel baseModel) {
        return trackedModels.contains(baseModel);
    }

    /**
     * Observe visibility of the view given
     *
     * @param controller            Controller to inform once the impression is registered
     * @param baseModel             Model to observe
     * @param view                  View showing the model
     * @param visibilityConditions  Conditions the view must meet to count as an impression
     */
    public void observeView(BaseController controller,
                            BaseModel baseModel,
                            View view,
                            VisibilityConditions visibilityConditions) throws Exception {
        // Returns silently for invalid models and for models already counted as an impression.
        if (baseModel == null || view == null || !baseModel.isValid() || trackedModels.contains(baseModel)) {
            return;
        }
        // may need to clear some old NativeModel Related to same Ad from impression buffer
        synchronized (trackingBuffer) {
            ImpressionModel conflictingModelSameId = null;
            ImpressionModel conflictingModelSameView = null;
            // Looks for an entry with the same model id and an entry holding the same view. If
            // several match, the last one found is kept.
            for (ImpressionModel impressionModelInList : trackingBuffer) {
                if (android.text.TextUtils.equals(impressionModelInList.model.getId(), baseModel.getId()))
                    conflictingModelSameId = impressionModelInList;
                if (impressionModelInList.getView() == view)
                    conflictingModelSameView = impressionModelInList;
            }
            // Two scenarios can exist , we found one or two corresponding Conflicting Models
            if ((conflictingModelSameId == null) && (conflictingModelSameView == null)) {
                trackingBuffer.add(new ImpressionModel(controller, baseModel, view, visibilityConditions));

            } else // we need to make sure we are treating the Two Cases
                if (conflictingModelSameId != conflictingModelSameView) {
                    trackingBuffer.remove(conflictingModelSameId);
                    trackingBuffer.remove(conflictingModelSameView);
                    trackingBuffer.add(new ImpressionModel(controller, baseModel, view, visibilityConditions));
                } // else we have the impression model with same conditions already , so nothing to change
        }

        // Called on every observe. This does nothing while the scheduler is already running.
        scheduleExecutor.start();

        Logger.info("Added Native Ad in Impression Manager queue");
    }

    interface IScheduleExecutor {
        void start();
        void stop();
    }

    /**
     * Polls about every 100 ms on its own thread. stop() interrupts the sleep, so the loop runs
     * the tracker once more and then exits when it sees the flag cleared.
     */
    class ScheduleExecutorThread implements IScheduleExecutor {
        boolean serviceStarted = false;
        Thread thread ;
        Runnable runnableExecutor;
        {
            runnableExecutor = new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        VisibilityTracker.run();
                        if (!serviceStarted)
                            return;
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {}
                    }
                }
            };
        }

        public void start() {
            if (!serviceStarted) {
                serviceStarted = true;
                thread = new Thread(runnableExecutor);
                thread.start();
            }
        }

        public void stop() {
            if (serviceStarted) {
                serviceStarted = false;
                thread.interrupt();
            }
        }
    }

    class ScheduleExecutor implements IScheduleExecutor {

        ScheduledExecutorService scheduledService = Executors.newScheduledThreadPool(1);
        ScheduledFuture<?> scheduledServiceFuture = null;
        AtomicBoolean serviceStarted = new AtomicBoolean(false);

        /**
         * Inner Version for starting an execution thread
         */

        public void start() {
            // The cheap get() avoids the CAS in the common case. compareAndSet makes sure that
            // only one of two racing callers schedules the tracker.
            if (serviceStarted.get()) return;
            if (serviceStarted.compareAndSet(false, true)) {
                try {
                    scheduledServiceFuture = scheduledService.
                            scheduleWithFixedDelay(VisibilityTracker, 0,
                                    impressionManagerInterval,
                                    TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // The flag stays true after a failure here, so later start() calls do nothing
                    // until stop() resets it.
                    Logger.error("Could not start Impression Service", e);
                }
            }
        }

        /**
         * Inner Version for stopping an executing thread
         */

        public void stop() {
            if (serviceStarted.get()) {
                if (serviceStarted.compareAndSet(true, false)) {
                    if (scheduledServiceFuture != null) {
                        // Cancelling with true may interrupt a pass that is running. The scheduled
                        // service itself is kept and reused by the next start().
                        scheduledServiceFuture.cancel(true);
                    }
                }
            }
        }
    }
}
