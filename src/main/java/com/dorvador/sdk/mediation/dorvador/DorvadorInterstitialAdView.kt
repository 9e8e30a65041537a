/*
 * Shows an InterstitialAd's HTML in a full-size WebView inside this FrameLayout and reports
 * impressions and clicks to a listener. setInterstitialAd stores the ad, clears the impression
 * flag and builds a configured WebView, but loads nothing. onAttachedToWindow then loads the HTML
 * and adds the WebView as a child. So the ad and listener should be set before the view is
 * attached. Navigations the user taps leave the app through an ACTION_VIEW intent and raise
 * onAdClicked.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import com.google.android.gms.ads.MobileAds

internal class DorvadorInterstitialAdView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Gets the click and impression callbacks; while null, those events are dropped.
     */
    private var listener : DorvaDorInterstitialViewListener? = null
    private var interstitialAd: InterstitialAd? = null
    private var webView: WebView? = null
    /**
     * The flag is still set when no listener is present, so a listener added after attach never
     * gets that impression.
     */
    private var impressionReported = false
    private val cookieManager = CookieManager.getInstance()

    /**
     * NEW_TASK lets startActivity work when the view's context is not an Activity. If no app can
     * handle the URL, a toast is shown instead of throwing.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Unable to open activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Detaches a view from its current parent, doing nothing for a null or parentless view.
     */
    private fun removeSelf(view: View?) {
        val v = view ?: return
        val p = v.parent as? ViewGroup ?: return
        p.removeView(v)
    }

    /**
     * Each call builds a new WebView, even for a null ad.
     */
    internal fun setInterstitialAd(value: InterstitialAd?) {
        interstitialAd = value
        impressionReported = false

        webView = WebView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            isVerticalScrollBarEnabled = false
            settings.run {
                javaScriptEnabled = true
                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                mediaPlaybackRequiresUserGesture = false
            }
            // Accepts third-party cookies for this WebView and turns on cookies for the app-wide
            // CookieManager.
            cookieManager.setAcceptThirdPartyCookies(this, true)
            cookieManager.acceptThirdPartyCookies(this)
            cookieManager.setAcceptCookie(true)

            // Registers the WebView with the Google Mobile Ads SDK.
            MobileAds.registerWebView(this)

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // Navigations without a user gesture are left to the WebView; tapped ones are
                    // sent to an external app and counted as a click, and returning true keeps the
                    // WebView on the ad page.
                    if (request?.hasGesture() != true) return false
                    request.url?.toString()?.let { openUrl(it) }
                    listener?.onAdClicked()
                    return true
                }
            }
        }
    }

    internal fun getInterstitialAd(): InterstitialAd? = interstitialAd

    internal fun setListener(listener : DorvaDorInterstitialViewListener) {
        this.listener = listener
    }

    /**
     * Content is loaded on attach rather than in the setter, so re-attaching reloads the ad; the
     * impression is reported once per ad that was set.
     */
    override fun onAttachedToWindow() {
        // The WebView is detached first, because addView throws if the child already has a parent,
        // for example after an earlier attach.
        webView?.let { wv ->
            removeSelf(wv)
            // Base64 encoding keeps characters such as '#' or '%' in the markup from being read as
            // URL encoding.
            wv.loadData(
                Base64.encodeToString(interstitialAd?.htmlContent?.toByteArray(), Base64.DEFAULT),
                "text/html",
                "base64"
            )
            addView(wv)
        }
        // Fires once per ad, and only when an ad was set and loaded.
        if (!impressionReported && interstitialAd != null && webView != null) {
            impressionReported = true
            listener?.onAdImpression()
        }
        // The superclass call comes after the content is loaded and the impression is reported.
        super.onAttachedToWindow()
    }
}
