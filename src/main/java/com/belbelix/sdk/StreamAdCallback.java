package com.belbelix.sdk;

/**
 * Listener for the ads of a {@link StreamAdBaseAdapter}, set with
 * {@link StreamAdBaseAdapter#setListener(StreamAdCallback)}.
 */
public class StreamAdCallback extends BaseListener {

    /**
     * All methods only call the base implementation; override any of them to react to ad events.
     */
    public StreamAdCallback() {
    }

    /**
     * The common callback method which is fired upon click on an associated ad.
     *
     * If you want to do something, overriding the method is prudent.
     *
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();
    }

    /**
     * The common callback method which is fired upon error of an associated ad.
     *
     * If you want to do something, overriding the method is prudent.
     *
     * @param e the error
     */
    @Override
    public void onAdError(AdError e) {
        super.onAdError(e);
    }

    /**
     * The common callback method which is fired when an associated ad is loaded.
     *
     * If you want to do something, overriding the method is prudent.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
}
