/*
 * Renders one banner's HTML in a WebView and reports taps and attachment to a listener. Setting
 * bannerAd builds and configures a new WebView, but nothing loads until onAttachedToWindow. That
 * method detaches the WebView from any earlier parent, loads the HTML as base64 data, and adds the
 * WebView to this layout. Navigations from a tap are sent out as ACTION_VIEW intents and counted
 * as clicks. Every attach counts as an impression, so a view attached several times reports
 * several.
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
import com.dorvador.sdk.mediation.dpToPx
import com.google.android.gms.ads.MobileAds

internal class DorvaDorBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal var bannerAd: BannerAd? = null
        set(value) {
            field = value
            // Width and height come from the ad in dp and go through dpToPx; a null ad gives 0 for
            // both.
            val adWidth = value?.width?.let { context.dpToPx(it) } ?: 0
            val adHeight = field?.height?.let { context.dpToPx(it) } ?: 0

            // A fresh WebView is built for every new ad; it is attached in onAttachedToWindow
            val webView = WebView(this.context).also {
                it.layoutParams = LayoutParams(adWidth, adHeight).apply { gravity = Gravity.CENTER }
                it.isVerticalScrollBarEnabled = false
                // JavaScript and DOM storage let the ad's scripts run, and media may start playing
                // without a tap.
                it.settings.javaScriptEnabled = true
                it.settings.domStorageEnabled = true
                it.settings.cacheMode = WebSettings.LOAD_DEFAULT
                it.settings.mediaPlaybackRequiresUserGesture = false

                // CookieManager is a process-wide singleton, so setAcceptCookie applies to every
                // WebView in the app, not just this banner.
                cookieManager.setAcceptThirdPartyCookies(it, true)
                cookieManager.acceptThirdPartyCookies(it)
                cookieManager.setAcceptCookie(true)
                // Registers the WebView with the Google Mobile Ads SDK.
                MobileAds.registerWebView(it)

                it.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean  {
                        // Navigations without a user gesture are left to the WebView; tapped
                        // ones count as a click and open outside the banner
                        if (request?.hasGesture() != true) return false
                        if (bannerAd != null) {
                            // Only forwarded when an ad is set; a null url opens
                            // nothing but still reports a click.
                            request?.url?.toString()?.let { url ->
                                openUrl(url)
                            }
                        }
                        listener?.onAdClicked()
                        // Returning true keeps a tapped navigation out of the banner WebView itself.
                        return true
                    }
                }
            }

            // Only the reference changes here; nothing is added to the layout until the next
            // onAttachedToWindow.
            this.webView = webView
        }

    private var listener: DorvaDorBannerViewListener? = null

    private var webView: WebView? = null

    private val cookieManager = CookieManager.getInstance()

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity. If no
     * app handles the URL, a short toast is shown and the exception does not propagate.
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
     * A view can have only one parent, so the WebView is detached here before addView, which would
     * otherwise throw.
     */
    private fun removeSelf(view: View?) {
        if (view == null) {
            return
        }
        val parent = view.parent as? ViewGroup ?: return
        parent.removeView(view)
    }

    override fun onAttachedToWindow() {
        webView?.let { webView ->
            removeSelf(webView)
            val htmlBytes = bannerAd?.htmlContent?.toByteArray(Charsets.UTF_8)
            webView.loadData(
                Base64.encodeToString(htmlBytes, Base64.DEFAULT),
                "text/html",
                "base64"
            )
            this@DorvaDorBannerAdView.addView(webView)
        }
        // Reported on every attach, even when no WebView or ad has been set.
        listener?.onAdImpression()
        super.onAttachedToWindow()
    }

    /**
     * Only one listener is held; a later call replaces it.
     */
    internal fun setListener(listener: DorvaDorBannerViewListener) {
        this.listener = listener
    }
}
