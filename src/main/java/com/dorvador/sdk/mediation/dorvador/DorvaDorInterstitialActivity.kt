/*
 * Hosts an interstitial full screen. It moves the prepared view from DorvaDorInterstitialAd's
 * companion into its own layout beside a close button. When destroyed because it is finishing, it
 * reports onAdClosed to the shown ad's callback.
 */
package com.dorvador.sdk.mediation.dorvador

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.dorvador.sdk.R

/**
 * Shows the view held in DorvaDorInterstitialAd.interstitialAdView; if that is null the screen has
 * only the close button.
 */
class DorvaDorInterstitialActivity : AppCompatActivity() {
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = layoutInflater.inflate(R.layout.dorvador_interstitial_activity, null)
        setContentView(rootView)
        supportActionBar?.hide()

        DorvaDorInterstitialAd.interstitialAdView?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)

            rootView.findViewById<LinearLayout>(R.id.adLayout)!!
                .addView(adView)
        }

        rootView.findViewById<ImageView>(R.id.icClose)!!
            .setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing separates a real close from a configuration-change recreation, so a rotation
        // does not report the ad as closed.
        if (isFinishing) {
            val ad = try {
                DorvaDorInterstitialAd.instance
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            ad?.mediationCallback?.onAdClosed()
        }
    }
}
