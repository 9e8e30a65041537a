package com.belbelix.sdk;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Data required for ImpressionManager Callback
 */
class ImpressionModel {
    /**
     * Read once, when the class loads. Later configuration changes do not apply to entries created
     * afterwards.
     */
    private static final Integer EXPIRES_AFTER = DynamicConfiguration.getIntFallbackToDefault(
            "general",
            DynamicConfiguration.Settings.impressionModelExpirationTimeout);

    BaseModel model;
    /**
     * The view and the controller are weak so that a tracked ad does not keep its screen alive.
     * The model is strong.
     */
    WeakReference<View> view;
    WeakReference<BaseController> controller;
    VisibilityConditions visibilityConditions;

    long createdOn = 0;
    long firstTimeVisible = 0;
    long visibilityConditionMetOn = 0;

    ImpressionModel(BaseController Controller,
                    BaseModel model,
                    View view,
                    VisibilityConditions visibilityConditions) {
        this.controller = new WeakReference<BaseController>(Controller);
        this.model = model;
        this.view = new WeakReference<>(view);
        this.visibilityConditions = visibilityConditions;

        this.createdOn = SystemClock.uptimeMillis();
    }

    /**
     * Check if Custom Visibility Conditions are Meet
     *
     * @return true if conditions been met
     */
    boolean conditionsMet() {
        // Visibility has to be continuous. Any poll where the view is not visible enough resets
        // the timer to zero.
        boolean isCurrentlyVisible = isVisibleEnough();
        // if view has recently become visible , need to update the related counter
        if (isCurrentlyVisible && (firstTimeVisible == 0))
            firstTimeVisible = android.os.SystemClock.uptimeMillis();

        if (!isCurrentlyVisible) // element is not visible => lets restart the Visible timer
        {
            firstTimeVisible = 0;
            return false;
        } else // element is currently visible, lets check how long it has been visible for
        {
            long currentTime = android.os.SystemClock.uptimeMillis();
            // For example, if the view was first visible at 1000 ms and the minimum is 1000 ms,
            // the poll at 2000 ms or later passes.
            if ((currentTime - firstTimeVisible) >= visibilityConditions.getMinTimeOnScreen()) {
                visibilityConditionMetOn = currentTime;
                return true;
            }
        }
        return false;
    }

    /**
     * Return strong reference for the controller in charge of current Impression Model
     *
     * @return BaseController
     */
    public BaseController getController() {
        return controller.get();
    }

    /**
     * Return strong reference for the BaseModel related to the Impression
     *
     * @return BaseModel
     */
    public BaseModel getModel() {
        return model;
    }

    /**
     * Return strong reference for the view related to the Impression
     *
     * @return View
     */
    public View getView() {
        return view.get();
    }

    /**
     * Method to know if Impression Model shall be Considered expired
     *
     * @return if expired or not
     */
    boolean isExpired() {
        return (android.os.SystemClock.uptimeMillis() - createdOn) > EXPIRES_AFTER;
    }

    /**
     * Check if View is visible up enough (number of percent) in current screen
     *
     * @return true if the visible share of the view reaches the minimum percentage
     */
    boolean isVisibleEnough() {
        // A view that is detached, hidden, or collected counts as not visible.
        if ((this.view != null) &&
                (this.view.get() != null) &&
                (this.view.get().getVisibility() == View.VISIBLE) &&
                (this.view.get().getParent() != null))   // in case we try to check visibility of some view not attached to the UI yet
        {
            View view = this.view.get();
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            // getGlobalVisibleRect leaves r empty when nothing of the view is on screen, which
            // gives 0%. A view of zero size also counts as 0%.
            int visibleArea = r.width() * r.height();
            int viewArea = view.getWidth() * view.getHeight();

            long visibilityPercentage = 0;
            if (viewArea > 0)
                visibilityPercentage = 100 * visibleArea / viewArea;

            if (visibilityPercentage >= this.visibilityConditions.getMinVisibilityPercentage()) {
                return true;
            }
        }
        return false;
    }
}
