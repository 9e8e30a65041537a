/*
 * Follows an ad click's redirect chain in a WebView with a centred progress spinner. The
 * constructor may swap the URL for one the click manager remembers. A deep link that some activity
 * can handle is opened externally, at the start or on any later redirect. Otherwise the WebView
 * loads the URL while its client tracks load, finish and latest-redirection events. Back key, a
 * failed load handed to another activity, or lost focus with the debug flag all run closeWebView,
 * which tears the WebView down before asking the subclass to close.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class RedirectWebView extends RelativeLayout implements View.OnKeyListener {

    /**
     * Prefix of the tracker-map keys, giving click_load, click_finish, click_market and
     * click_lastRedirection.
     */
    final String PREFIX = "click_";

    /**
     * Delay in milliseconds for postDelayed, read once from the general configuration.
     */
    private static final Integer latestRedirection = DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.latestRedirection);

    List<String> keywords = null;
    WebView mWebView;
    ProgressBar mProgressBar;
    HashMap<String, List<String>> trackers;
    boolean killOnFocusLost = false;
    BaseModel model = null;
    ClickManager clickManager = null;
    String initLoadingUrl = null;
    OrientationListener orientationListener = null;

    public RedirectWebView(Context context, @NonNull final ClickManager clickManager, @NonNull String finalRedirectUrl, final HashMap<String, List<String>> trackers, final BaseModel model) {
        super(context);

        this.model = model;
        this.trackers = trackers;
        this.clickManager = clickManager;

        setupDebug();

        initLoadingUrl = finalRedirectUrl;
        String urlToRedirect = finalRedirectUrl;
        // With the redirection map on, the click manager may supply a known later URL, while
        // initLoadingUrl keeps the original as the key for setLastRedirection.
        if (DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.clickRedirectionMap)) {
            urlToRedirect = clickManager.getKnownRedirection(finalRedirectUrl);
        }

        // The link was opened externally and closeWebView already ran, so mWebView, the spinner
        // and the orientation listener stay null and click_load is not tracked.
        if (canForwardToGooglePlay(urlToRedirect)) {
            return;
        }

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // Counts finished loads so click_finish fires only for the first; a chain that
            // finishes twice tracks once.
            int finishCalled = 0;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                checkLoadedResource(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (finishCalled < 1) {
                    trackEvent(PREFIX + "finish");
                }
                finishCalled++;
                mProgressBar.setVisibility(View.GONE);
                resetHandleClickCount();
                logEvent("Funnel|RedirectWebView Finished", url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logEvent("Funnel|RedirectWebView onPageStarted", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // The failing URL is handed to any activity that can view it and the layout
                    // closes; if none can, the error is logged and the WebView stays open.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl)));
                    closeWebView();
                } catch (Exception e) {
                    Logger.error("RedirectFragment | Could not start redirect Activity", e, "url", failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Each redirect pushes the runnable back by the delay; e.g. with 3000 ms and
                // redirects at 0 and 1000 ms it runs at 4000 ms.
                if (checkLatestRedirection != null) {
                    removeCallbacks(checkLatestRedirection);
                    postDelayed(checkLatestRedirection, latestRedirection);
                }
                logEvent("Funnel|RedirectWebView redirect", url);
                // Records this redirect against the first URL in the same click manager that
                // getKnownRedirection reads.
                clickManager.setLastRedirection(initLoadingUrl, url);
                // Returning true stops the WebView loading a URL already opened externally.
                return canForwardToGooglePlay(url);
            }
        });
        mWebView.loadUrl(urlToRedirect);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(Utils.convertToPixels(60, context),
                        Utils.convertToPixels(60, context));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        setBackgroundColor(Color.WHITE);

        addView(mProgressBar, params);
        addView(mWebView);
        setContentDescription("RedirectLayout");
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.setOnKeyListener(this);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // An orientation change tears the WebView down through stopLoading without asking the host
        // to close.
        orientationListener = new OrientationListener(context) {
            @Override
            void onOrientationUpdated(int orientation) {
                logEvent("Funnel|RedirectWebView_orientationChanged_" + orientation, "");
                stopLoading();
            }
        };

        trackEvent(PREFIX + "load");
        logEvent("Funnel|RedirectWebView load", finalRedirectUrl);
    }

    /**
     * Runs once after the delay passes with no further redirect; nulling itself stops later
     * redirects from rescheduling it.
     */
    Runnable checkLatestRedirection = new Runnable() {
        @Override
        public void run() {
            trackEvent(PREFIX + "lastRedirection");
            logEvent("Funnel|RedirectWebView latestRedirection", "");
            checkLatestRedirection = null;
        }
    };

    /**
     * Only a URL that Utils treats as a deep link and that some activity resolves is opened
     * externally; then click_market is tracked, the layout closes and true is returned. Null or
     * unresolved URLs return false.
     */
    boolean canForwardToGooglePlay(String url) {
        if (url == null) {
            return false;
        }
        final Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (Utils.isDeepLink(url) && Utils.isActivityAvailable(getContext(), intentPlayStore)) {
            trackEvent(PREFIX +"market");
            getContext().startActivity(intentPlayStore);
            closeWebView();
            return true;
        }
        return false;
    }

    void checkLoadedResource(String url) {
        if (keywords != null) {
            for (String keyword : keywords) {
                // A URL matching several keywords is logged once per match.
                if (url.contains(keyword)) {
                    logEvent("Funnel|RedirectWebView Resource", url);
                }
            }
        }
    }

    abstract void onNeedToClose();

    void closeWebView() {
        stopLoading();
        onNeedToClose();
    }

    void logEvent(String eventName, String url) {
        // Hash codes of the layout and WebView tell instances apart in the log; the WebView part
        // is empty once it is destroyed.
        Logger.internal(Level.DEBUG, eventName, "Redirect", Integer.toString(hashCode()), "webview", mWebView != null ? Integer.toString(mWebView.hashCode()) : "", "url", url);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release is consumed, so one press closes once; a failure while closing is
        // ignored and the key still counts as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            logEvent("Funnel|RedirectWebView_KEYCODE_BACK", "");
            try {
                closeWebView();
            } catch(Exception e) {}
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            logEvent("Funnel|RedirectWebView_onWindowFocusChanged_false", "");

            resetHandleClickCount();
            if (killOnFocusLost) {
                closeWebView();
            }
        }
    }

    void resetHandleClickCount() {
        if (model != null) {
            // Resets the per-ad count from getHandleClickCount for this model's id; without a
            // model nothing is reset.
            clickManager.getHandleClickCount().reset(model.getId());
        }
    }

    protected void setupDebug() {
        try {
            // clickResources fills the keywords used by checkLoadedResource and killOnFocusLost
            // sets the focus flag; a JSON error is ignored and keeps whatever was already set,
            // such as a partly filled list.
            final JSONObject debugJSON = DynamicConfiguration.getObject("general", DynamicConfiguration.Settings.debug);
            if (debugJSON != null) {
                if (debugJSON.has("clickResources")) {
                    keywords = new ArrayList();
                    final JSONArray resKeywords = debugJSON.getJSONArray("clickResources");
                    final int length = resKeywords.length();
                    for (int i = 0; i < length; ++i) {
                        keywords.add(resKeywords.getString(i));
                    }
                }

                if (debugJSON.has("killOnFocusLost")) {
                    killOnFocusLost = debugJSON.getBoolean("killOnFocusLost");
                }
            }
        } catch (Exception e) {}
    }

    void stopLoading() {
        logEvent("Funnel|RedirectWebView_stopLoading", "");

        resetHandleClickCount();

        if (mWebView != null) {
            try {
                // The view is detached and blanked before being stopped, paused and destroyed;
                // clearing both clients first keeps late callbacks away from this layout.
                removeView(mWebView);
                mWebView.loadUrl("about:blank");
                mWebView.stopLoading();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    mWebView.onPause();
                }
                mWebView.setWebViewClient(null);
                mWebView.setWebChromeClient(null);
                mWebView.destroy();
            } catch (Exception e) {
                Logger.error("RedirectFragment_stopLoading", e);
            }

            // Nulling the field makes later calls from close, orientation change or focus loss
            // skip the teardown.
            mWebView = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    void trackEvent(String eventName) {
        // Fires the URL list mapped to the event name with the model's provider, or null without a
        // model, and the string click; events with no entry are skipped.
        if (trackers != null && trackers.containsKey(eventName)) {
            Utils.triggerTracker(trackers.get(eventName), model != null ? model.getProvider() : null, "click");
        }
    }

}
