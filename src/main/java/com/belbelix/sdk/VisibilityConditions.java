/*
 * An immutable pair of impression thresholds, a visible share in percent and a time in
 * milliseconds; values are stored as given, without range checks.
 */
package com.belbelix.sdk;

/**
 * How much of an ad view must be on screen, and for how long, for an impression.
 */
class VisibilityConditions {

    private final int minVisibilityPercentage;

    private final int minTimeOnScreen;

    /**
     * @param minVisibilityPercentage the share of the view, in percent, that must be visible
     * @param minTimeOnScreen         the time in milliseconds that it must stay visible
     */
    VisibilityConditions(int minVisibilityPercentage, int minTimeOnScreen) {
        this.minVisibilityPercentage = minVisibilityPercentage;
        this.minTimeOnScreen = minTimeOnScreen;
    }

    int getMinVisibilityPercentage() {
        return minVisibilityPercentage;
    }

    int getMinTimeOnScreen() {
        return minTimeOnScreen;
    }

    @Override
    public String toString() {
        // For values 50 and 1000 this prints {minVisibilityPercentage=50, minTimeOnScreen=1000}.
        return "{minVisibilityPercentage=" + minVisibilityPercentage + ", minTimeOnScreen=" + minTimeOnScreen + "}";
    }
}
